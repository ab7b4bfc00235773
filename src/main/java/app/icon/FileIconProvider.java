package app.icon;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;

/**
 * Builds circular icons for each file type and caches them by icon resource.
 */
public class FileIconProvider extends BaseIconProvider {

  @NonNull @Override public Drawable getIcon(@NonNull FileProxy file) {
    final int iconRes = getIconResForFile(file);
    // The key is only the icon resource, so types that share an icon get the drawable built first.
    Drawable drawable = getCachedDrawable(iconRes);
    if (drawable == null) {
      drawable = createIcon(iconRes, getColorForFile(file), Color.WHITE);
      cacheDrawable(iconRes, drawable);
    }
    return drawable;
  }

  @NonNull
  public Drawable createIcon(@DrawableRes int iconRes, @ColorInt int backgroundColor, @ColorInt int tintColor) {
    return new CircleIconDrawable(loadDrawable(iconRes), backgroundColor, tintColor);
  }

}

/*
 * Looks up a file's icon resource and color through the base class and returns the cached circle
 * drawable for that pair. If none is cached, it builds one with a white-tinted icon and caches it.
 * Every file with the same pair gets the same drawable instance.
 */
package app.icon;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.jrummyapps.android.files.FileProxy;

/**
 * Builds circular icons for each file type and caches them by icon resource and color.
 */
public class FileIconProvider extends BaseIconProvider {

  @NonNull @Override public Drawable getIcon(@NonNull FileProxy file) {
    final int iconRes = getIconResForFile(file);
    final int color = getColorForFile(file);
    Drawable drawable = getCachedDrawable(iconRes, color);
    if (drawable == null) {
      drawable = createIcon(iconRes, color, Color.WHITE);
      cacheDrawable(iconRes, color, drawable);
    }
    return drawable;
  }

  @NonNull
  public Drawable createIcon(@DrawableRes int iconRes, @ColorInt int backgroundColor, @ColorInt int tintColor) {
    return new CircleIconDrawable(loadDrawable(iconRes), backgroundColor, tintColor);
  }

}

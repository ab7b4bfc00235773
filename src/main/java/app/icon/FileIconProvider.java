package app.icon;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import com.jrummyapps.android.files.FileProxy;

/**
 * Builds circular icons for each file type and caches them by icon resource and color.
 */
public class FileIconProvider extends BaseIconProvider {

  private final Map<Long, Drawable> iconCache = new HashMap<>();

  @NonNull @Override public Drawable getIcon(@NonNull FileProxy file) {
    final int iconRes = getIconResForFile(file);
    final int color = getColorForFile(file);
    // The key combines the icon resource and the background color, so types that share an icon
    // keep their own color.
    final long key = ((long) iconRes << 32) | (color & 0xffffffffL);
    Drawable drawable = iconCache.get(key);
    if (drawable == null) {
      drawable = createIcon(iconRes, color, Color.WHITE);
      iconCache.put(key, drawable);
    }
    return drawable;
  }

  @NonNull
  public Drawable createIcon(@DrawableRes int iconRes, @ColorInt int backgroundColor, @ColorInt int tintColor) {
    return new CircleIconDrawable(loadDrawable(iconRes), backgroundColor, tintColor);
  }

}

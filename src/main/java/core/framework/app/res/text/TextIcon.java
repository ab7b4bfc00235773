/*
 * Draws a string as a white drawable, centred in its bounds, with a text size fitted to those
 * bounds on each draw. build picks the typeface style and returns the same instance, and the alpha
 * and colour filter go to the one shared Paint.
 */
package core.framework.app.res.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.util.ScreenUtil;

/**
 * A short text (such as "25%") drawn as an icon: centred in its bounds and made small enough to
 * fit them.
 */
public class TextIcon extends Drawable {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String text;

  public TextIcon(Context context, String text) {
    this.text = text;
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setColor(0xffffffff);
  }

  /** Sets the typeface style (Typeface.NORMAL, BOLD, ...) and returns the icon. */
  public TextIcon build(int style) {
    paint.setTypeface(Typeface.defaultFromStyle(style));
    return this;
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    // Text starts as tall as the bounds and, if it is then too wide, shrinks by width over
    // measured width: bounds 40 by 20 and text measuring 60 at size 20 give 20 * 40 / 60, about
    // 13.3.
    paint.setTextSize(bounds.height());
    float width = paint.measureText(text);
    if (width > bounds.width()) {
      paint.setTextSize(bounds.height() * bounds.width() / width);
    }
    // Ascent is negative, so subtracting half of descent plus ascent puts the glyphs' vertical
    // middle on the bounds' centre.
    float y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
    canvas.drawText(text, bounds.exactCenterX(), y, paint);
  }

  @Override
  public int getIntrinsicWidth() {
    // The 8 dp square is only the default size; draw scales to whatever bounds are set.
    return ScreenUtil.dpToPx(8);
  }

  @Override
  public int getIntrinsicHeight() {
    return ScreenUtil.dpToPx(8);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    // Only the glyphs are painted, so the rest stays see-through.
    return PixelFormat.TRANSLUCENT;
  }
}

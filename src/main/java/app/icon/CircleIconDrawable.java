/*
 * Draws a filled oval in the background color with the icon centered inside it. The icon is sized
 * to the square inscribed in the circle, shrunk by an extra 11dp inset on each side. A bounds
 * change recomputes the icon's bounds, and drawing paints the oval first and the icon over it.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.ColorInt;

import app.util.ScreenUtil;

public class CircleIconDrawable extends ShapeDrawable {

  private final Drawable icon;
  private final int inset;

  public CircleIconDrawable(Drawable drawable, @ColorInt int backgroundColor, @ColorInt int tintColor) {
    super(new OvalShape());
    // A tint of 0 keeps the icon's own colors. Otherwise mutate() gives this instance its own
    // state, so the SRC_IN filter does not recolor other drawables from the same resource.
    if (tintColor != 0) {
      icon = drawable.mutate();
      icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    } else {
      icon = drawable;
    }
    getPaint().setColor(backgroundColor);
    inset = ScreenUtil.dpToPx(11.0F);
    setPadding(new Rect());
  }

  private double getInscribedSize(Rect bounds) {
    return bounds.width() / Math.sqrt(2);
  }

  @Override protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // A square inscribed in a circle of diameter w has side w/√2, so each margin is (w - w/√2)/2.
    // For width 100 that is about 14.6, truncated to 14, and then the inset is added.
    final double width = (bounds.width() - getInscribedSize(bounds)) / 2;
    int offset = (int) width + inset;
    if (icon != null) {
      icon.setBounds(bounds.left + offset, bounds.top + offset, bounds.right - offset, bounds.bottom - offset);
    }
  }

  @Override protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
    super.onDraw(shape, canvas, paint);
    if (icon != null) {
      icon.draw(canvas);
    }
  }

  /**
   * Four times the icon's intrinsic width, or 10 when there is no icon.
   */
  @Override public int getIntrinsicWidth() {
    return icon == null ? 10 : icon.getIntrinsicWidth() * 4;
  }

  @Override public int getIntrinsicHeight() {
    return icon == null ? 10 : icon.getIntrinsicHeight() * 4;
  }
}

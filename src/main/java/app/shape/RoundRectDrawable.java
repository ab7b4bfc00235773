/*
 * Fills its bounds with an anti-aliased rounded rectangle and reports the same shape as its
 * outline, so a view using it casts a matching shadow. Color and corner radius are exposed as
 * Property objects for property animation. Every setter calls invalidateSelf so the change is
 * redrawn.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Lollipop is needed for the float-coordinate drawRoundRect and for Outline.setRoundRect.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundRectDrawable extends Drawable {

  /**
   * Boxes the paint color so an animator can read and write it, and set unboxes it, so the value
   * must be non-null.
   */
  public static final Property<RoundRectDrawable, Integer> COLOR =
      new Property<RoundRectDrawable, Integer>(Integer.class, "color") {
        @Override
        public Integer get(RoundRectDrawable shape) {
          return shape.getColor();
        }

        @Override
        public void set(RoundRectDrawable shape, Integer color) {
          shape.setColor(color);
        }
      };

  public static final Property<RoundRectDrawable, Float> CORNER_RADIUS =
      new Property<RoundRectDrawable, Float>(Float.class, "cornerRadius") {
        @Override
        public Float get(RoundRectDrawable shape) {
          return shape.getCornerRadius();
        }

        @Override
        public void set(RoundRectDrawable shape, Float radius) {
          shape.setCornerRadius(radius);
        }
      };

  private Paint paint;
  private float cornerRadius;

  public RoundRectDrawable(@ColorInt int color, float cornerRadius) {
    this.cornerRadius = cornerRadius;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(color);
  }

  public int getColor() {
    return paint.getColor();
  }

  public float getCornerRadius() {
    return cornerRadius;
  }

  public void setColor(int color) {
    paint.setColor(color);
    invalidateSelf();
  }

  public void setCornerRadius(float rx) {
    cornerRadius = rx;
    invalidateSelf();
  }

  /**
   * The same radius is used for x and y, so each corner is a circular arc.
   */
  @Override
  public void draw(@NonNull Canvas canvas) {
    canvas.drawRoundRect(
        getBounds().left,
        getBounds().top,
        getBounds().right,
        getBounds().bottom,
        cornerRadius,
        cornerRadius,
        paint
    );
  }

  /**
   * Always reports translucent, even for an opaque color, because the rounded corners leave pixels
   * uncovered.
   */
  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void getOutline(@NonNull Outline outline) {
    outline.setRoundRect(getBounds(), cornerRadius);
  }

  /**
   * Paint.setAlpha replaces the alpha channel of the paint color, so getColor and COLOR then
   * report the new alpha, and a later setColor overwrites it.
   */
  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }
}

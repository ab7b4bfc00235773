/*
 * Text view that paints a line across its full width at its top edge after drawing its text, using
 * the divider color resource.
 */
package com.jrummyapps.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ids.ColorIds;

/**
 * A text view that draws a line along its top edge.
 */
public class SimpleDivider extends TextView {

  private final Paint paint = new Paint();

  public SimpleDivider(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawLine(0, 0, getWidth(), 0, paint);
  }

  private void initPaint() {
    // In the layout editor the resource lookup is skipped and the paint keeps its default color.
    if (!isInEditMode()) {
      paint.setColor(ContextCompat.getColor(getContext(), ColorIds.divider));
    }
  }
}

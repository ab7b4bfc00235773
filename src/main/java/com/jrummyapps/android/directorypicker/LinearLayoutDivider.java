package com.jrummyapps.android.directorypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class LinearLayoutDivider extends LinearLayout {

  private final Paint dividerPaint = new Paint();

  public LinearLayoutDivider(Context context, AttributeSet attrs) {
    super(context, attrs);
    // a layout draws itself only when told to, else onDraw is skipped without a background
    setWillNotDraw(false);
    initPaint();
  }

  protected void initPaint() {
    // color of the line drawn along the top edge
    dividerPaint.setColor(ContextCompat.getColor(getContext(), Colors.divider));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // onDraw runs before the children are drawn, so this line along the top edge lies beneath any
    // child that overlaps it.
    canvas.drawLine(0, 0, getWidth(), 0, dividerPaint);
  }

}

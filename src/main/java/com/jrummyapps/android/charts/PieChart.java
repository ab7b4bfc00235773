package com.jrummyapps.android.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie of its entries' values, each slice as large as its share of the sum, in the entry's
 * colour; the empty-data text shows when the sum is 0.
 */
public class PieChart extends BaseChart {

  private final List<ChartEntry> data = new ArrayList<>();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  @Override
  public List<ChartEntry> getData() {
    return data;
  }

  public void addPieSlice(ChartEntry entry) {
    data.add(entry);
    refresh();
  }

  public void clearChart() {
    data.clear();
    refresh();
  }

  /** Redraws after slice values changed. */
  public void update() {
    refresh();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // BaseChart lays out the graph, overlay and legend in onSizeChanged.
  }

  @Override
  protected void drawGraph(Canvas canvas) {
    float total = 0;
    for (ChartEntry entry : data) {
      total += Math.max(entry.getValue(), 0);
    }
    float size = Math.min(graphWidth, graphHeight);
    oval.set((graphWidth - size) / 2, (graphHeight - size) / 2, (graphWidth + size) / 2, (graphHeight + size) / 2);
    if (total <= 0) {
      paint.setColor(legendColor);
      paint.setTextSize(legendTextSize);
      paint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(emptyDataText, graphWidth / 2f, graphHeight / 2f, paint);
      return;
    }
    float start = -90;
    for (ChartEntry entry : data) {
      float sweep = 360 * Math.max(entry.getValue(), 0) / total;
      paint.setColor(entry.getColor());
      canvas.drawArc(oval, start, sweep, true, paint);
      start += sweep;
    }
  }
}

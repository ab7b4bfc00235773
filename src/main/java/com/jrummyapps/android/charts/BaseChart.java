/*
 * Provides a ViewGroup base for charts. It reads styled attributes for legend size and colour,
 * animation time, decimal display and empty-data text. It hosts three child views: a graph, an
 * overlay laid over the same bounds, and a legend strip beneath them. Each child forwards its
 * draw, size and touch callbacks to overridable hooks on the chart. Subclasses are expected to
 * call initViews before the chart is sized or invalidated, since onSizeChanged and invalidateAll
 * dereference the children. The children write their measured sizes back into the shared
 * graphWidth, graphHeight, legendWidth and legendHeight fields.
 */
package com.jrummyapps.android.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import core.framework.android.charts.Styleables;
import app.util.ScreenUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/** Base Generic for all different Charts. */
public abstract class BaseChart extends ViewGroup {

  /**
   * This field is static, so one formatter, fixed to the default locale at class load, serves
   * every chart instance.
   */
  protected static final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

  protected ValueAnimator animator = null;

  // Graph
  protected Graph graph;
  protected GraphOverlay graphOverlay;
  protected int paddingBottom;
  protected int paddingLeft;
  protected int paddingRight;
  protected int paddingTop;
  protected int width;
  protected int height;
  protected float ratio;
  protected int graphWidth;
  protected int graphHeight;
  protected float spacing;
  protected float scale = 1.0f;

  // Animation
  protected int animationTime = 1000;
  protected boolean enabled = false;

  // Legend
  protected Legend legend;
  protected float legendHeight;
  protected float legendTextSize;
  protected float legendWidth;
  protected int legendColor;

  protected boolean showDecimal;
  protected String emptyDataText;

  /**
   * Dimension defaults are converted from dp to pixels. The TypedArray is recycled in the finally
   * block even if reading an attribute throws.
   */
  public BaseChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.CHART, 0, 0);
    try {
      this.spacing = ScreenUtil.dpToPx(4);
      this.legendHeight = a.getDimension(Styleables.LEGEND_HEIGHT, ScreenUtil.dpToPx(58));
      this.legendTextSize = a.getDimension(Styleables.LEGEND_TEXT_SIZE, ScreenUtil.dpToPx(12));
      // When the attribute is absent, this 2000 ms default replaces the field initializer's 1000.
      this.animationTime = a.getInt(Styleables.ANIMATION_TIME, 2000);
      this.showDecimal = a.getBoolean(Styleables.SHOW_DECIMAL, false);
      this.legendColor = a.getColor(Styleables.LEGEND_COLOR, 0xFF898989);
      this.emptyDataText = a.getString(Styleables.EMPTY_DATA_TEXT);
    } finally {
      a.recycle();
    }
    // getString returns null when the attribute is unset, so a built-in message is used instead.
    if (emptyDataText == null) {
      emptyDataText = "No Data available";
    }
  }

  /**
   * The order of addView sets the stacking order: the overlay sits above the graph and receives
   * touches first, and the legend is added last.
   */
  protected void initViews() {
    graph = new Graph(getContext());
    addView(graph);

    graphOverlay = new GraphOverlay(getContext());
    addView(graphOverlay);

    legend = new Legend(getContext());
    addView(legend);
  }

  protected void invalidateAll() {
    graph.invalidate();
    graphOverlay.invalidate();
    legend.invalidate();
  }

  protected void invalidateGraph() {
    graph.invalidate();
  }

  protected void invalidateOverlay() {
    graphOverlay.invalidate();
  }

  /**
   * draw stuff
   */
  protected void refresh() {
    invalidateAll();
  }

  /**
   * draw stuff on graph
   */
  protected void drawGraph(Canvas canvas) {
    // OVERRIDE THIS
  }

  /**
   * draw stuff on overlay
   */
  protected void drawOverlay(Canvas canvas) {
    // OVERRIDE THIS
  }

  public int getAnimationTime() {
    return animationTime;
  }

  public abstract List<? extends ChartEntry> getData();

  public String getEmptyDataText() {
    return emptyDataText;
  }

  public int getLegendColor() {
    return legendColor;
  }

  public float getLegendHeight() {
    return legendHeight;
  }

  public float getLegendTextSize() {
    return legendTextSize;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.width = w;
    this.height = h;
    paddingLeft = getPaddingLeft();
    paddingTop = getPaddingTop();
    paddingRight = getPaddingRight();
    paddingBottom = getPaddingBottom();

    // The graph and overlay share the area above the legend. For example, with h = 500,
    // legendHeight = 150 and zero padding, they span 0 to 350 and the legend spans 350 to 500. The
    // (int) cast truncates a fractional legend height.
    graph.layout(paddingLeft, paddingTop, w - paddingRight,
                 (int) (h - legendHeight - paddingBottom));
    graphOverlay.layout(paddingLeft, paddingTop, w - paddingRight,
                        (int) (h - legendHeight - paddingBottom));
    legend.layout(paddingLeft, (int) (h - legendHeight - paddingBottom), w - paddingRight,
                  h - paddingBottom);
  }

  protected void onOverlaySizeChanged(int w, int h, int oldw, int oldh) {
    // OVERRIDE THIS
  }

  /**
   * By default the overlay's touches are handled by the chart's own ViewGroup onTouchEvent, not by
   * the overlay view.
   */
  protected boolean onOverlayTouch(MotionEvent e) {
    return super.onTouchEvent(e);
  }

  protected void onGraphSizeChanged(int w, int h, int oldw, int oldh) {
    // OVERRIDE THIS
  }

  protected void drawLegend(Canvas canvas) {
    // OVERRIDE THIS
  }

  protected void onLegendSizeChanged(int w, int h, int oldw, int oldh) {
    // OVERRIDE THIS
  }

  public void setLegendColor(int legendColor) {
    this.legendColor = legendColor;
  }

  public void setAnimationTime(int animationTime) {
    this.animationTime = animationTime;
  }

  /**
   * The value is taken in dp and stored in pixels. A redraw happens only when getData is
   * non-empty, so getData must not return null here.
   */
  public void setLegendHeight(float legendHeight) {
    this.legendHeight = ScreenUtil.dpToPx(legendHeight);
    if (getData().size() > 0) {
      refresh();
    }
  }

  /**
   * The size is stored in pixels and no redraw is triggered, so the change shows on the next draw.
   */
  public void setLegendTextSize(float legendTextSize) {
    this.legendTextSize = ScreenUtil.dpToPx(legendTextSize);
  }

  public void setEmptyDataText(String emptyDataText) {
    this.emptyDataText = emptyDataText;
  }

  /**
   * All three children are redrawn, since decimal display can affect graph, overlay and legend
   * text.
   */
  public void setShowDecimal(boolean showDecimal) {
    this.showDecimal = showDecimal;
    invalidateAll();
  }

  /**
   * Rotation and pivot use the view's own properties on API 11 and above; below that, onDraw
   * rotates the canvas matrix instead.
   */
  protected class Graph extends View {

    /**
     * These objects are reused across draws to avoid allocating on each frame.
     */
    final private Matrix matrix = new Matrix();
    final private PointF pivot = new PointF();
    private float rotation = 0;

    private Graph(Context context) {
      super(context);
    }

    /**
     * The hardware layer is skipped in the layout editor preview.
     */
    public void enableHardwareLayer() {
      if (!isInEditMode()) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
      }
    }

    public void setRotationAngle(float rotation) {
      this.rotation = rotation;
      if (Build.VERSION.SDK_INT >= 11) {
        setRotation(rotation);
      } else {
        invalidate();
      }
    }

    public void setPivot(float x, float y) {
      pivot.x = x;
      pivot.y = y;
      if (Build.VERSION.SDK_INT >= 11) {
        setPivotX(x);
        setPivotY(y);
      } else {
        invalidate();
      }
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (Build.VERSION.SDK_INT < 11) {
        // The current canvas matrix is pre-rotated about the stored pivot, so drawGraph output
        // appears rotated.
        matrix.set(canvas.getMatrix());
        matrix.preRotate(rotation, pivot.x, pivot.y);
        canvas.setMatrix(matrix);
      }
      drawGraph(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // The shared fields are updated before the hook runs, so subclass hooks can read the new
      // graph size.
      graphWidth = w;
      graphHeight = h;
      onGraphSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean performClick() {
      return super.performClick();
    }
  }

  protected class GraphOverlay extends View {

    private GraphOverlay(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      drawOverlay(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      onOverlaySizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      return onOverlayTouch(event);
    }

    @Override
    public boolean performClick() {
      return super.performClick();
    }
  }

  protected class Legend extends View {

    private Legend(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      drawLegend(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // legendHeight is overwritten with the laid-out height, which feeds the chart's next
      // onSizeChanged layout.
      legendWidth = w;
      legendHeight = h;
      onLegendSizeChanged(w, h, oldw, oldh);
    }
  }


}

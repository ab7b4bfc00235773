/*
 * Lets a single child larger than the view be panned in both axes. Children are measured without
 * bounds and can be stretched to fill the padded area. Scroll positions are clamped to the child's
 * overhang in scrollTo, which drags, flings and animation steps all pass through. Touch handling
 * takes a gesture from the child once it moves past the slop, then drags by pixel deltas, and on
 * release flings through the OverScroller, whose steps computeScroll applies each frame.
 */
package com.jrummyapps.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A layout that scrolls its one child both vertically and horizontally, by drag and fling, or
 * through scrollTo/smoothScrollTo. With fillViewport, a smaller child is stretched to the view.
 */
public class TwoDScrollView extends FrameLayout {

  private final OverScroller scroller;
  private final int touchSlop;
  private final int minVelocity;
  private final int maxVelocity;
  private VelocityTracker velocityTracker;
  /**
   * Last touch position; it keeps the fractional part a move leaves over.
   */
  private float lastX, lastY;
  private boolean dragging;
  private boolean fillViewport;

  public TwoDScrollView(Context context) {
    this(context, null);
  }

  public TwoDScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scroller = new OverScroller(context);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minVelocity = configuration.getScaledMinimumFlingVelocity();
    maxVelocity = configuration.getScaledMaximumFlingVelocity();
    setFocusable(true);
    setWillNotDraw(false);
  }

  public void setFillViewport(boolean fillViewport) {
    if (this.fillViewport != fillViewport) {
      this.fillViewport = fillViewport;
      requestLayout();
    }
  }

  @Override
  protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    // UNSPECIFIED in both axes lets the child take its full size, which the scroll ranges then
    // measure.
    child.measure(unbounded(), unbounded());
  }

  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
      int parentHeightMeasureSpec, int heightUsed) {
    child.measure(unbounded(), unbounded());
  }

  private static int unbounded() {
    return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (!fillViewport || getChildCount() == 0) {
      return;
    }
    View child = getChildAt(0);
    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    // Only a child smaller in some axis is remeasured; e.g. a 500 wide child in 960 of content
    // width becomes EXACTLY 960, while a larger axis keeps its size.
    if (child.getMeasuredWidth() < width || child.getMeasuredHeight() < height) {
      child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, child.getMeasuredWidth()), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(Math.max(height, child.getMeasuredHeight()), MeasureSpec.EXACTLY));
    }
  }

  private int getScrollRangeX() {
    if (getChildCount() == 0) return 0;
    // Range is how far the child sticks out past the padded width, e.g. 1500 - 960 = 540; a
    // smaller child gives 0.
    return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
  }

  private int getScrollRangeY() {
    if (getChildCount() == 0) return 0;
    return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
  }

  @Override
  public void scrollTo(int x, int y) {
    // Clamped to 0..range, so scrollTo(800, y) with a range of 540 stops at 540.
    super.scrollTo(Math.max(0, Math.min(x, getScrollRangeX())), Math.max(0, Math.min(y, getScrollRangeY())));
  }

  public final void smoothScrollTo(int x, int y) {
    // The target isn't clamped here; each step is clamped when computeScroll passes it to
    // scrollTo.
    scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
    postInvalidateOnAnimation();
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidateOnAnimation();
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastX = ev.getX();
        lastY = ev.getY();
        // A touch landing during a fling or smooth scroll is taken at once, so it can stop the
        // motion.
        dragging = !scroller.isFinished();
        break;
      case MotionEvent.ACTION_MOVE:
        // Movement past the slop in either axis starts a drag, and the child then gets a cancel
        // from the framework.
        if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
          dragging = true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(ev);
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        scroller.abortAnimation();
        lastX = ev.getX();
        lastY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        // A finger moving left gives a positive delta, scrolling toward the child's right part.
        int dx = (int) (lastX - ev.getX());
        int dy = (int) (lastY - ev.getY());
        scrollBy(dx, dy);
        // Subtracting only the whole pixels moved keeps the leftover fraction: lastX 100.0 and x
        // 97.6 give dx 2 and lastX 98.0.
        lastX -= dx;
        lastY -= dy;
        break;
      case MotionEvent.ACTION_UP:
        // Units of 1000 give pixels per second, capped at the system maximum.
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        int vx = (int) velocityTracker.getXVelocity();
        int vy = (int) velocityTracker.getYVelocity();
        if (Math.abs(vx) > minVelocity || Math.abs(vy) > minVelocity) {
          // Velocities are negated because scroll offsets move against the finger; the fling stays
          // within both ranges.
          scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getScrollRangeX(), 0, getScrollRangeY());
          postInvalidateOnAnimation();
        }
        // fall through
      case MotionEvent.ACTION_CANCEL:
        velocityTracker.recycle();
        velocityTracker = null;
        dragging = false;
        break;
    }
    // Every event is consumed so the gesture stays with this view.
    return true;
  }
}

/*
 * Builds a header over paged content. The constructor inflates the layout into this frame and,
 * when its context is an Activity, registers itself with ScrollPagerHelper so pages can hand over
 * their scroll views. Each registered view's scroll offset goes through onScroll. onScroll turns
 * the offset into a fraction of the header's height above the toolbar, fades the background image
 * by that fraction and passes it to the listener.
 */
package com.jrummyapps.android.materialviewpager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.valdaza.busybox.installer.R;

/**
 * A header (background image, accent image and toolbar) above a title strip and a view pager.
 * The pages register their scroll views through {@link ScrollPagerHelper}; as a page scrolls
 * the header image fades and the listener hears how far (0 to 1) the header has scrolled.
 */
public class MaterialViewPager extends FrameLayout {

  /** Hears how far (0 to 1) the header has scrolled. */
  public interface OnScrollListener {
    void onScrolled(View view, float fraction);
  }

  private final View header;
  private final View headerImage;
  private final Toolbar toolbar;
  private final TitleStrip titleStrip;
  private final ViewPager viewPager;
  private OnScrollListener onScrollListener;

  public MaterialViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.material_view_pager, this, true);
    header = findViewById(R.id.mvp_header);
    headerImage = findViewById(R.id.background_image);
    toolbar = findViewById(R.id.mvp_toolbar);
    titleStrip = findViewById(R.id.mvp_title_strip);
    viewPager = findViewById(R.id.mvp_pager);
    // Only an Activity context is registered. With any other context, such as a wrapper around an
    // activity, ScrollPagerHelper finds no pager and its registerScrollView does nothing.
    if (context instanceof Activity) {
      ScrollPagerHelper.register((Activity) context, this);
    }
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public TitleStrip getPagerTitleStrip() {
    return titleStrip;
  }

  public ViewPager getViewPager() {
    return viewPager;
  }

  public void setOnScrollListener(OnScrollListener onScrollListener) {
    this.onScrollListener = onScrollListener;
  }

  void registerScrollView(final ObservableScrollView scrollView, final ObservableScrollViewCallbacks callbacks) {
    // The wrapper handles each scroll first, then forwards every event to the page's own callbacks
    // when they were given.
    scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
      @Override
      public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        onScroll(scrollView, scrollY);
        if (callbacks != null) callbacks.onScrollChanged(scrollY, firstScroll, dragging);
      }

      @Override
      public void onDownMotionEvent() {
        if (callbacks != null) callbacks.onDownMotionEvent();
      }

      @Override
      public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (callbacks != null) callbacks.onUpOrCancelMotionEvent(scrollState);
      }
    });
  }

  void onScroll(View view, int scrollY) {
    // The range is the header height minus the toolbar height, kept at least 1 so that a header
    // not yet laid out (height 0) never divides by zero. For example, 300 and 56 give 244: scrollY
    // 122 gives fraction 0.5 and half fades the image, while 400 clamps to 1 and hides it.
    int range = Math.max(header.getHeight() - toolbar.getHeight(), 1);
    float fraction = Math.min(1f, Math.max(0f, scrollY / (float) range));
    headerImage.setAlpha(1f - fraction);
    if (onScrollListener != null) {
      onScrollListener.onScrolled(view, fraction);
    }
  }
}

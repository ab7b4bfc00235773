package com.jrummyapps.android.materialviewpager;

import android.app.Activity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Joins the pages' scroll views to their activity's {@link MaterialViewPager}.
 */
public class ScrollPagerHelper {

  private static final Map<Activity, MaterialViewPager> PAGERS = new WeakHashMap<>();

  static void register(Activity activity, MaterialViewPager pager) {
    PAGERS.put(activity, pager);
  }

  /**
   * The activity's pager follows the scroll view; the callbacks, when given, hear its scrolls
   * too. Does nothing when the activity has no pager.
   */
  public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
                                        ObservableScrollViewCallbacks callbacks) {
    MaterialViewPager pager = PAGERS.get(activity);
    if (pager != null && scrollView != null) {
      pager.registerScrollView(scrollView, callbacks);
    }
  }

  /** Forgets the activity's pager (when the activity is destroyed). */
  public static void detach(Activity activity) {
    PAGERS.remove(activity);
  }
}

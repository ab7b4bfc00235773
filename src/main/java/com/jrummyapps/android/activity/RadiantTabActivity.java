package com.jrummyapps.android.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.widget.EdgeEffectCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.theme.ActivityHolder;
import app.reflect.Reflect;
import app.theme.util.ThemeProvider;
import app.theme.util.ViewGroupUtils;
import app.util.ColorUtils2;
import app.util.ScreenUtil;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.widget.tbv.TabBarView;
import com.jrummyapps.android.widget.tbv.TabView;

/**
 * Abstract activity with swipeable tabs. The tab count comes from getTabTitles, so the icon array
 * and the per-position color methods must cover at least that many positions.
 */
public abstract class RadiantTabActivity extends RadiantAppCompatActivity
    implements ViewPager.OnPageChangeListener {

  private TabBarView tabBar;
  private ViewPager viewPager;
  private ThemeProvider tintHelper;

  // Tints the ViewPager's overscroll edges through reflection
  protected void fixEdgeEffects() {
    // The left glow takes the first tab's color. It reads ViewPager's private fields by
    // reflection, and any failure is swallowed so the default glow stays.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || getActivityHolder().getAccentColor() != getTabColor(0)) {
      try {
        EdgeEffectCompat edgeEffectCompat = (EdgeEffectCompat) Reflect.getFieldValue(viewPager, "mLeftEdge");
        EdgeEffect edgeEffect = (EdgeEffect) Reflect.getFieldValue(edgeEffectCompat, "mEdgeEffect");
        ViewGroupUtils.applyEdgeColor(edgeEffect, getTabColor(0));
      } catch (Exception e) {
      }
    }
    // The right glow takes the last tab's color, only when it differs from the accent.
    if (getActivityHolder().getAccentColor() != getTabColor(getTabCount() - 1)) {
      try {
        EdgeEffectCompat edgeEffectCompat = (EdgeEffectCompat) Reflect.getFieldValue(viewPager, "mRightEdge");
        EdgeEffect edgeEffect = (EdgeEffect) Reflect.getFieldValue(edgeEffectCompat, "mEdgeEffect");
        ViewGroupUtils.applyEdgeColor(edgeEffect, getTabColor(getTabCount() - 1));
      } catch (Exception e) {
      }
    }
  }

  /**
   * Get the color for the tab strip
   *
   * @param tabPosition The position of the tab get the strip color of
   * @return The color of the strip for the {@code tabPosition}
   */
  protected abstract int getStripColor(int tabPosition);

  public int getTabIcon(int tabPosition) {
    return getTabIcons()[tabPosition];
  }

  /**
   * Get a new Fragment of the given {@code tabPosition}
   *
   * @param tabPosition The position of the tab to get a fragment for
   * @return The fragment that corresponds to the {@code tabPosition}
   */
  protected abstract Fragment createFragment(int tabPosition);

  /**
   * Get an array of drawables to show on the tab bar
   *
   * @return int array containing all resource ids of the drawables for the tab bar icons
   */
  protected abstract int[] getTabIcons();

  @LayoutRes
  protected int getLayoutResId() {
    return LayoutIds.activity_tabs;
  }

  /**
   * Get the color of the tab for the given position
   *
   * @param tabPosition The position of the tab to get the color for
   * @return The color of the tab for the {@code tabPosition}
   */
  protected abstract int getTabColor(int tabPosition);

  public int getTabTitle(int tabPosition) {
    return getTabTitles()[tabPosition];
  }

  /**
   * Get the number of tabs
   *
   * @return The amount of tabs
   */
  public int getTabCount() {
    return getTabTitles().length;
  }

  public TabView[] getTabViews() {
    TabView[] tabViews = new TabView[getTabCount()];
    for (int i = 0; i < getTabCount(); i++) {
      tabViews[i] = tabBar.getTabView(i);
    }
    return tabViews;
  }

  /**
   * Get a list of resource ids of string resources to
   * use as titles for each tab
   *
   * @return A list of resource ids of strings
   */
  protected abstract int[] getTabTitles();

  protected void updateTabColors(int position, float positionOffset) {
    // The next color is the current one when the offset is 0 or on the last page. With 3 tabs at
    // position 2 it stays 2, since there is no page 3.
    int nextPosition = (position < getTabCount() - 1 && positionOffset != 0)
                       ? position + 1 : position;
    int tabColor = getTabColor(position);
    int nextTabColor = getTabColor(nextPosition);
    int stripColor = getStripColor(position);
    int nextStripColor = getStripColor(nextPosition);
    // The dark variant is derived from the same blended tab color used below.
    int darkTabColor = ColorUtils2.darken(
        ColorUtils2.blend(positionOffset, tabColor, nextTabColor), .85f);
    int tabBarColor = ColorUtils2.blend(positionOffset, stripColor, nextStripColor);
    tabBar.setStripColor(tabBarColor);
    tintHelper.setTabColor(ColorUtils2.blend(positionOffset, tabColor, nextTabColor));
    tintHelper.setTabDarkColor(darkTabColor);
    ActivityHolder activityHolder = getActivityHolder();
    if (activityHolder.isTintEnabled()) {
      // On the first page with an accent that is not dark at the 0.75 threshold, the status bar is
      // set to black instead of the tab color.
      if (position == 0 && !ActivityHolder.isDark(activityHolder.getAccentColor(), .75)) {
        tintHelper.setStatusBarColor(Color.BLACK);
      } else {
        tintHelper.setStatusBarColor(ColorUtils2.blend(positionOffset, tabColor, nextTabColor));
      }
    }
  }

  /**
   * Invoked when a tab changes position
   *
   * @param position The position of the tab that is now in focus
   */
  protected void updateTabViews(int position) {
    // Unselected tabs get gray 0xFF616161 when the current tab color is not dark at 0.75,
    // otherwise their default color. All are dimmed to alpha 204 of 255 (80%).
    boolean isLight = !ColorUtils2.isDark(getTabColor(viewPager.getCurrentItem()), .75);
    TabView[] tabViews = getTabViews();
    for (TabView tabView : tabViews) {
      if (isLight) {
        tabView.setColor(0xFF616161);
      } else {
        tabView.resetColor();
      }
      tabView.setAlpha(204);
    }
    // The selected tab is set after the loop so it overrides the dimming. The position must be
    // within the tab count.
    tabViews[position].setColor(getStripColor(position));
    tabViews[position].setAlpha(255);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());

    tintHelper = new ThemeProvider(this);
    viewPager = (ViewPager) findViewById(ViewIds.view_pager);

    TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager());
    // Inflated without a parent because the action bar assigns the custom view its own layout.
    View customNav = getLayoutInflater().inflate(LayoutIds.tab_bar, null);
    tabBar = (TabBarView) customNav.findViewById(ViewIds.tab_bar);

    // The theme from getThemeResId must provide an action bar, or this is null.
    ActionBar actionBar = getSupportActionBar();
    // Setting only DISPLAY_SHOW_CUSTOM clears the title and home flags, leaving just the tab bar.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(customNav);

    viewPager.setPageMargin(ScreenUtil.dpToPx(3));
    viewPager.setAdapter(adapter);
    // A limit equal to the tab count keeps every fragment alive, so swiping never recreates one.
    viewPager.setOffscreenPageLimit(getTabCount());

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      ViewGroupUtils.setEdgeGlowColor(viewPager, getActivityHolder().getAccentColor());
    }

    tabBar.setStripHeight(ScreenUtil.dpToPx(4));
    tabBar.setStripColor(getStripColor(0));
    tabBar.setOnPageChangeListener(this);
    tabBar.setViewPager(viewPager);

    // Colors the tabs once before any page-selected callback arrives.
    updateTabViews(viewPager.getCurrentItem());

    fixEdgeEffects();
  }

  @Override
  public void onPageScrollStateChanged(int i) {
    // Pass
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    updateTabColors(position, positionOffset);
  }

  @Override
  public void onPageSelected(int position) {
    updateTabViews(position);
  }

  @Override
  public int getThemeResId() {
    return getActivityHolder().getTabThemeResId();
  }

  /**
   * FragmentPagerAdapter calls getItem only when no fragment is cached for a position, so
   * createFragment runs once per tab.
   */
  protected class TabPagerAdapter extends FragmentPagerAdapter implements TabBarView.IconTabProvider {

    protected TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getPageIconResId(int pos) {
      return getTabIcon(pos);
    }

    @Override
    public int getCount() {
      return getTabCount();
    }

    @Override
    public Fragment getItem(int position) {
      return createFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getString(getTabTitle(position));
    }
  }
}

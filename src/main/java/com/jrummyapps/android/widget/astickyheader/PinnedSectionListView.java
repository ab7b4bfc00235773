package com.jrummyapps.android.widget.astickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section header of the rows at the top stays pinned at the top while they scroll,
 * until the next header pushes it up.
 */
public class PinnedSectionListView extends ListView {

  /** An adapter that tells which of its view types are pinned section headers. */
  public interface PinnedSectionListAdapter extends ListAdapter {

    boolean isItemViewTypePinned(int viewType);
  }

  private int pinnedBackgroundColor;
  private View pinnedView;

  public PinnedSectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setPinnedBackgroundColor(int color) {
    pinnedBackgroundColor = color;
    invalidate();
  }

  private boolean isPinned(ListAdapter adapter, int position) {
    return adapter instanceof PinnedSectionListAdapter
        && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    ListAdapter adapter = getAdapter();
    int first = getFirstVisiblePosition();
    if (adapter == null || getChildCount() == 0 || first >= adapter.getCount()) {
      return;
    }
    int section = first;
    while (section >= 0 && !isPinned(adapter, section)) {
      section--;
    }
    // nothing to pin above the first row, or the header itself is still fully shown
    if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
      return;
    }
    pinnedView = adapter.getView(section, pinnedView, this);
    pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
    int top = 0;
    for (int i = 1; i < getChildCount(); i++) {
      if (isPinned(adapter, first + i)) {
        top = Math.min(0, getChildAt(i).getTop() - pinnedView.getHeight());
        break;
      }
    }
    canvas.save();
    canvas.translate(0, top);
    canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
    canvas.drawColor(pinnedBackgroundColor);
    pinnedView.draw(canvas);
    canvas.restore();
  }
}

/*
 * Interleaves header rows with a wrapped adapter's rows. Headers are stored in a SparseArray keyed
 * by their row in the combined list. Each position call either finds a header at that key or maps
 * the row back to the wrapped adapter by counting the headers at or before it. Headers get an
 * extra view type, which PinnedSectionListView treats as pinned, and they are disabled. Change
 * events from the wrapped adapter are passed on through its observer.
 */
package com.jrummyapps.android.widget.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Wraps an adapter and puts section header rows between its items. The sections are keyed by their
 * row in the combined list.
 */
public class SimpleSectionedListAdapter extends BaseAdapter
    implements PinnedSectionListView.PinnedSectionListAdapter {

  private final BaseAdapter baseAdapter;
  private final LayoutInflater inflater;
  private final int sectionLayout;
  private final int sectionTextId;
  private final SparseArray<Section> sections = new SparseArray<>();

  public SimpleSectionedListAdapter(Context context, BaseAdapter baseAdapter, int sectionLayout, int sectionTextId) {
    this.baseAdapter = baseAdapter;
    this.inflater = LayoutInflater.from(context);
    this.sectionLayout = sectionLayout;
    this.sectionTextId = sectionTextId;
    // Forwarding the wrapped adapter's change events makes lists on this adapter refresh when the
    // wrapped data changes.
    baseAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onInvalidated() {
        notifyDataSetInvalidated();
      }
    });
  }

  public BaseAdapter getWrappedAdapter() {
    return baseAdapter;
  }

  public SparseArray<Section> getSections() {
    return sections;
  }

  /**
   * Each section's header goes before the wrapped adapter's item at the section's first position;
   * the sections come in the order of their first positions.
   */
  public void setSections(Section... newSections) {
    sections.clear();
    for (int i = 0; i < newSections.length; i++) {
      // Adding i counts the headers already placed: sections at 0 and 3 get keys 0 and 4, giving
      // header, item 0, 1, 2, header, item 3.
      sections.append(newSections[i].firstPosition + i, newSections[i]);
    }
    notifyDataSetChanged();
  }

  private boolean isSectionHeaderPosition(int position) {
    return sections.get(position) != null;
  }

  /** The wrapped adapter's position of a row of the combined list. */
  private int sectionedPositionToPosition(int position) {
    int offset = 0;
    // Keys are kept in ascending order, so counting stops at the first header past the row; row 5
    // above counts keys 0 and 4 and maps to item 3.
    for (int i = 0; i < sections.size() && sections.keyAt(i) <= position; i++) {
      offset++;
    }
    return position - offset;
  }

  @Override
  public int getCount() {
    return baseAdapter.getCount() + sections.size();
  }

  @Override
  public Object getItem(int position) {
    return isSectionHeaderPosition(position) ? sections.get(position)
        : baseAdapter.getItem(sectionedPositionToPosition(position));
  }

  @Override
  public long getItemId(int position) {
    // Headers get ids -1, -2, ... by their index, which stay apart from wrapped ids that are
    // non-negative.
    return isSectionHeaderPosition(position) ? -1 - sections.indexOfKey(position)
        : baseAdapter.getItemId(sectionedPositionToPosition(position));
  }

  @Override
  public int getViewTypeCount() {
    // One view type more than the wrapped adapter has, numbered last, for the headers.
    return baseAdapter.getViewTypeCount() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return isSectionHeaderPosition(position) ? getViewTypeCount() - 1
        : baseAdapter.getItemViewType(sectionedPositionToPosition(position));
  }

  @Override
  public boolean isItemViewTypePinned(int viewType) {
    return viewType == getViewTypeCount() - 1;
  }

  @Override
  public boolean isEnabled(int position) {
    return !isSectionHeaderPosition(position);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (!isSectionHeaderPosition(position)) {
      return baseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
    }
    // A recycled view here is a header view, since the list only hands back views of the same
    // type.
    if (convertView == null) {
      convertView = inflater.inflate(sectionLayout, parent, false);
    }
    ((TextView) convertView.findViewById(sectionTextId)).setText(sections.get(position).title);
    return convertView;
  }

  /** A header shown before the wrapped adapter's item at firstPosition. */
  public static class Section {

    /**
     * An item position in the wrapped adapter, not a row in the combined list.
     */
    final int firstPosition;
    final CharSequence title;

    public Section(int firstPosition, CharSequence title) {
      this.firstPosition = firstPosition;
      this.title = title;
    }
  }
}

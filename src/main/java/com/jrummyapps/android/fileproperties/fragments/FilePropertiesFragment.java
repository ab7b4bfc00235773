/*
 * Shows a file's properties as two tables of label and detail rows, plus a pie chart that splits
 * the volume into the file's share, free space and everything else. On a fresh start,
 * onViewCreated launches background tasks for disk usage and file information, and also a file
 * count when the file is a directory. Their results come back as EventBus events on the main
 * thread, and only events whose file equals localFile are used. Count results and progress update
 * the size and count rows and the chart's share. Disk usage and file information are kept in the
 * saved instance state and redrawn from it after recreation.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.icon.CircleIconDrawable;
import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;
import core.framework.app.res.text.TextIcon;
import app.theme.ActivityHolder;
import core.framework.app.ui.fragments.BaseFragment;
import app.util.ColorUtils2;
import app.util.ScreenUtil;

import com.jrummyapps.android.charts.PieChart;
import com.jrummyapps.android.charts.PieSlice;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.fileproperties.tasks.DiskUsage;
import com.jrummyapps.android.fileproperties.tasks.FileCountTask;
import com.jrummyapps.android.fileproperties.tasks.FileInformation;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.ScrollPagerHelper;
import com.jrummyapps.android.widget.SimpleDivider;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilePropertiesFragment extends BaseFragment {

  private TextView selectedUsageView;
  private TextView freeSpaceView;
  private TextView otherUsageView;
  private TableLayout primaryTable;
  private TableLayout secondaryTable;
  private SimpleDivider divider;
  private PieChart pieChart;

  private TextView fileSizeView;
  private TextView itemCountView;
  private TextView subfolderCountView;

  private PieSlice selectedUsageSlice;
  private PieSlice freeSpaceSlice;
  private PieSlice otherUsageSlice;

  private FileInformation fileInformation;
  private DiskUsage diskUsage;
  private FileCountTask filesTask;
  private FileCountTask.FileCountResult countResult;
  private LocalFile localFile;
  private String description;

  /**
   * Drops rows with an empty detail from the caller's list itself, so fileInformation's lists
   * shrink too. Returns false and leaves the table untouched if the list is null or ends up empty.
   * Otherwise it rebuilds the table and caches the value views of the size and count rows, which
   * updateSummary later writes into.
   */
  private boolean populateTable(TableLayout table, List<FileMeta> data) {
    if (data == null) {
      return false;
    }
    Iterator<FileMeta> iterator = data.iterator();
    while (iterator.hasNext()) {
      FileMeta meta = iterator.next();
      // Removing through the iterator avoids a ConcurrentModificationException while walking the
      // list.
      if (TextUtils.isEmpty(meta.detail)) {
        iterator.remove();
      }
    }
    if (data.isEmpty()) {
      return false;
    }
    // Clearing first makes a second call replace the rows instead of appending a duplicate set.
    table.removeAllViews();
    final int keyWidth = ScreenUtil.dpToPx(120);
    final int leftPad = ScreenUtil.dpToPx(16);
    final int verticalPad = ScreenUtil.dpToPx(6);
    for (FileMeta fileMeta : data) {
      TableRow row = new TableRow(getActivity());
      TextView key = new TextView(getActivity());
      key.setLayoutParams(new TableRow.LayoutParams(keyWidth, TableRow.LayoutParams.WRAP_CONTENT));
      key.setSingleLine(true);
      key.setText(fileMeta.value);
      key.setPadding(0, verticalPad, 0, verticalPad);
      row.addView(key);
      TextView value = new TextView(getActivity());
      value.setPadding(leftPad, verticalPad, 0, verticalPad);
      value.setText(Html.fromHtml(fileMeta.detail));
      row.addView(value);
      table.addView(row);
      // Rows are matched by their localized label text; a table without these labels leaves the
      // cached views as they were.
      if (fileMeta.value.equals(getString(StringResources.sizeLabel))) {
        fileSizeView = value;
      } else if (fileMeta.value.equals(getString(StringResources.folderCountLabel))) {
        subfolderCountView = value;
      } else if (fileMeta.value.equals(getString(StringResources.fileCountLabel))) {
        itemCountView = value;
      }
    }
    // A table stays hidden until it gets its first non-empty data, and the divider is shown only
    // together with the secondary table.
    if (table.getVisibility() != View.VISIBLE) {
      table.setVisibility(View.VISIBLE);
      if (table == secondaryTable) divider.setVisibility(View.VISIBLE);
    }
    return true;
  }

  /**
   * Truncates toward zero: 250 of 1000 gives 0.25, shown as "25%"; 5 of 1000 gives 0.005, shown as
   * "< 1%"; a zero total gives "0%" and avoids dividing by zero.
   */
  private String formatPercent(long value, long totalBytes) {
    if (totalBytes == 0) {
      return "0%";
    }
    float usedPercent = value * 1.0f / totalBytes;
    if (usedPercent < 0.01f) {
      return "< 1%";
    }
    return String.format(Locale.ENGLISH, "%d%%", (int) (100 * usedPercent));
  }

  /**
   * The "file" and "description" arguments are read back in onViewCreated.
   */
  public static FilePropertiesFragment newInstance(LocalFile localFile, String description) {
    FilePropertiesFragment fragment = new FilePropertiesFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("file", localFile);
    bundle.putString("description", description);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * If all three cached views exist, their text is set directly. Otherwise, once file information
   * has arrived, three rows are inserted into generalInfo and the table is rebuilt, which caches
   * the views so later calls take the first branch. With neither, nothing happens;
   * onEvent(FileInformation) replays the stored count later.
   */
  private void updateSummary(long totalSize, int filesCount, int dirCount) {
    if (fileSizeView != null && itemCountView != null && subfolderCountView != null) {
      fileSizeView.setText(Formatter.formatFileSize(getActivity(), totalSize));
      itemCountView.setText(NumberFormat.getInstance().format(filesCount));
      subfolderCountView.setText(NumberFormat.getInstance().format(dirCount));
    } else if (fileInformation != null) {
      // Insert the size and count rows before the anchor row (or at the end if it is missing)
      int i = 0;
      for (FileMeta fileMeta : fileInformation.generalInfo) {
        if (fileMeta.value.equals(getString(StringResources.insertBeforeLabel))) break;
        i++;
      }
      // If the anchor row sits at index 2, the new rows land at 2, 3 and 4 and the anchor moves to
      // 5. Without an anchor, i equals the list size and the rows are appended.
      fileInformation.generalInfo.add(i, new FileMeta(StringResources.sizeLabel, Formatter.formatFileSize(getActivity(), totalSize)));
      fileInformation.generalInfo.add(i + 1, new FileMeta(StringResources.fileCountLabel, NumberFormat.getInstance().format(filesCount)));
      fileInformation.generalInfo.add(i + 2, new FileMeta(StringResources.folderCountLabel, NumberFormat.getInstance().format(dirCount)));
      populateTable(primaryTable, fileInformation.generalInfo);
    }
  }

  /**
   * Needs diskUsage and the views found in onViewCreated. The file's share is diskUsage.length,
   * the free slice is freeBytes, and the other slice is usedBytes minus length.
   */
  private void updateDiskUsageChart() {
    if (diskUsage == null) {
      Log.d("FilePropertiesFragment", "updateDiskUsagePieChart() called when disk usage isn't ready");
      return;
    }
    final ActivityHolder holder = getActivityHolder();
    int usedColor = holder.getPrimaryColor();
    int freeColor = holder.getAccentColor();
    int otherColor = holder.getSecondaryColor();
    // When the primary and accent colors are equal, the used color is darkened so the two slices
    // stay distinguishable.
    if (usedColor == freeColor) usedColor = ColorUtils2.darken(usedColor, 0.8f);
    // The slices are created and added once per chart view, and later calls only change their values. Adding them
    // again would duplicate the slices.
    if (selectedUsageSlice == null || freeSpaceSlice == null || otherUsageSlice == null) {
      selectedUsageSlice = new PieSlice(diskUsage.length, usedColor);
      freeSpaceSlice = new PieSlice(diskUsage.freeBytes, freeColor);
      otherUsageSlice = new PieSlice(diskUsage.usedBytes - diskUsage.length, otherColor);
      pieChart.addPieSlice(selectedUsageSlice);
      pieChart.addPieSlice(freeSpaceSlice);
      pieChart.addPieSlice(otherUsageSlice);
    } else {
      selectedUsageSlice.setValue(diskUsage.length);
      freeSpaceSlice.setValue(diskUsage.freeBytes);
      otherUsageSlice.setValue(diskUsage.usedBytes - diskUsage.length);
      pieChart.update();
    }
    selectedUsageView.setText(Html.fromHtml
        ("<strong>" + getString(StringResources.selectedUsageLabel) + "</strong> <small>"
            + Formatter.formatFileSize(getActivity(), diskUsage.length) + "</small>"));
    freeSpaceView.setText(Html.fromHtml
        ("<strong>" + getString(StringResources.freeSpaceLabel) + "</strong> <small>"
            + Formatter.formatFileSize(getActivity(), diskUsage.freeBytes) + "</small>"));
    otherUsageView.setText(Html.fromHtml
        ("<strong>" + getString(StringResources.otherUsageLabel) + "</strong> <small>"
            + Formatter.formatFileSize(getActivity(), diskUsage.usedBytes - diskUsage.length) + "</small>"));

    // The other icon's percentage is computed as total minus free minus the selected share, using
    // the same truncation as formatPercent.
    Drawable selectedUsageIcon = new CircleIconDrawable(
        new TextIcon(getActivity(), formatPercent(diskUsage.length, diskUsage.totalBytes)).build(Typeface.NORMAL),
        usedColor, Color.WHITE);
    Drawable freeSpaceIcon = new CircleIconDrawable(
        new TextIcon(getActivity(), formatPercent(diskUsage.freeBytes, diskUsage.totalBytes)).build(Typeface.NORMAL),
        freeColor, Color.WHITE);
    Drawable otherUsageIcon = new CircleIconDrawable(
        new TextIcon(getActivity(), formatPercent(diskUsage.totalBytes - diskUsage.freeBytes - diskUsage.length, diskUsage.totalBytes)).build(Typeface.NORMAL),
        otherColor, Color.WHITE);
    // setCompoundDrawables draws with the drawables' own bounds, so each one gets a 32dp square
    // first.
    int iconSize = ScreenUtil.dpToPx(32);
    selectedUsageIcon.setBounds(0, 0, iconSize, iconSize);
    freeSpaceIcon.setBounds(0, 0, iconSize, iconSize);
    otherUsageIcon.setBounds(0, 0, iconSize, iconSize);
    selectedUsageView.setCompoundDrawables(selectedUsageIcon, null, null, null);
    freeSpaceView.setCompoundDrawables(freeSpaceIcon, null, null, null);
    otherUsageView.setCompoundDrawables(otherUsageIcon, null, null, null);
  }

  /**
   * Only fills fields; onViewCreated draws them once the views are looked up.
   */
  public void restoreState(@Nullable final Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    diskUsage = savedInstanceState.getParcelable("disk-usage");
    fileInformation = savedInstanceState.getParcelable("file-information");
  }

  /**
   * Clears localFile's metadata and reruns FileInformation on a copy. Any FileInformation event
   * whose file equals localFile then rebuilds both tables.
   */
  public void refresh() {
    localFile.getMetadata().clear();
    new FileInformation(new LocalFile(localFile)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here is paired with unregistering in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.filePropertiesFragment, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // The count task is cancelled only when the activity is finishing, so a configuration change
    // leaves it running.
    if (getActivity() != null && getActivity().isFinishing() && filesTask != null) {
      filesTask.cancel(true);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DiskUsage diskUsage) {
    // Events of this type for other files are ignored.
    if (localFile.equals(diskUsage.file)) {
      this.diskUsage = diskUsage;
      // A folder's share is the size of its contents once they are counted.
      if (countResult != null) diskUsage.length = countResult.totalSize;
      updateDiskUsageChart();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileInformation fileInformation) {
    if (localFile.equals(fileInformation.file)) {
      // A non-empty description becomes the first row of the type table.
      if (!TextUtils.isEmpty(description)) {
        fileInformation.typeInfo.add(0, new FileMeta(StringResources.descriptionLabel, description));
      }
      this.fileInformation = fileInformation;
      // New rows replace the old ones, count rows included: a count that came first is put back.
      fileSizeView = itemCountView = subfolderCountView = null;
      populateTable(primaryTable, fileInformation.generalInfo);
      populateTable(secondaryTable, fileInformation.typeInfo);
      // A count that finished before the file information arrived is applied now.
      if (countResult != null) {
        updateSummary(countResult.totalSize, countResult.fileCount, countResult.dirCount);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileCountTask.FileCountResult result) {
    if (localFile.equals(result.root)) {
      // Clearing the reference means onDestroy will not cancel a task that has already completed.
      filesTask = null;
      countResult = result;
      // The share is updated before the chart is redrawn so the pie uses the counted size.
      if (diskUsage != null) diskUsage.length = result.totalSize;
      updateSummary(result.totalSize, result.fileCount, result.dirCount);
      updateDiskUsageChart();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileCountTask.FileCountProgress event) {
    if (localFile.equals(event.file)) {
      if (diskUsage != null) {
        diskUsage.length = event.totalSize;
      }
      updateSummary(event.totalSize, event.fileCount, event.dirCount);
      updateDiskUsageChart();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only disk usage and file information survive recreation, and no count task is restarted.
    // Count rows already inserted into generalInfo come back with it.
    outState.putParcelable("disk-usage", diskUsage);
    outState.putParcelable("file-information", fileInformation);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Restoring first lets the checks at the end of this method redraw the saved data.
    restoreState(savedInstanceState);
    description = getArguments().getString("description", null);
    localFile = getArguments().getParcelable("file");
    ObservableScrollView scrollView = view.findViewById(ViewIds.propertiesScrollView);
    pieChart = (PieChart) view.findViewById(ViewIds.pieChart);
    // The chart view is new, so the old slices are dropped; otherwise updateDiskUsageChart would
    // only change slices that belong to the previous chart.
    selectedUsageSlice = freeSpaceSlice = otherUsageSlice = null;
    selectedUsageView = (TextView) view.findViewById(ViewIds.selectedUsageText);
    freeSpaceView = (TextView) view.findViewById(ViewIds.freeSpaceText);
    otherUsageView = (TextView) view.findViewById(ViewIds.otherUsageText);
    primaryTable = (TableLayout) view.findViewById(ViewIds.generalInfoTable);
    secondaryTable = (TableLayout) view.findViewById(ViewIds.typeInfoTable);
    divider = (SimpleDivider) view.findViewById(ViewIds.tableDivider);
    ScrollPagerHelper.registerScrollView(getActivity(), scrollView, null);
    // Tasks start only on a fresh start; after recreation the restored fields are used instead.
    if (savedInstanceState == null) {
      new DiskUsage(localFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      new FileInformation(new LocalFile(localFile)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      if (localFile.isDirectory()) {
        filesTask = new FileCountTask(localFile);
        filesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
    if (diskUsage != null) {
      updateDiskUsageChart();
    }
    if (fileInformation != null) {
      populateTable(primaryTable, fileInformation.generalInfo);
      populateTable(secondaryTable, fileInformation.typeInfo);
    }
  }
}

/*
 * Sorts the files under one folder into type buckets and shows one card per bucket with its icon,
 * file count, total size and share of the folder size. A FileCountTask.FileCountResult arrives on
 * the default EventBus, and onEvent adds each file to one of twelve FileGroup buckets. It then
 * sorts the buckets largest first and records the folder total. showGroups inflates the cards into
 * the container. Results survive recreation through the saved Bundle, which holds the groups as
 * Parcelables, the folder size and a flag saying whether results exist.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;

import app.core2.AppContext;
import app.icon.IconManager;
import app.res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;
import app.theme.ActivityHolder;
import core.framework.app.ui.fragments.BaseFragment;
import app.util.ScreenUtil;
import app.util.TextUtil;

import com.jrummyapps.android.fileproperties.tasks.FileCountTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.ScrollPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileGroupFragment extends BaseFragment {

  /**
   * Starts out holding the same objects as the named group fields below, in the order the
   * constructor adds them; showGroups draws them in list order.
   */
  private final ArrayList<FileGroup> groups = new ArrayList<>();
  /**
   * Each bucket pairs a label resource with an extension, which builds the placeholder file used
   * for its icon.
   */
  private final FileGroup apkGroup = new FileGroup(StringResources.group_apk, "apk");
  private final FileGroup rpmGroup = new FileGroup(StringResources.group_archive, "rpm");
  private final FileGroup javaGroup = new FileGroup(StringResources.group_source, "java");
  private final FileGroup databaseGroup = new FileGroup(StringResources.group_database, "db");
  private final FileGroup odfGroup = new FileGroup(StringResources.group_document, "odf");
  private final FileGroup fontGroup = new FileGroup(StringResources.group_font, "ttf");
  private final FileGroup imageGroup = new FileGroup(StringResources.group_image, "jpg");
  private final FileGroup audioGroup = new FileGroup(StringResources.group_audio, "wav");
  private final FileGroup pdfGroup = new FileGroup(StringResources.group_pdf, "pdf");
  private final FileGroup spreadsheetGroup = new FileGroup(StringResources.group_spreadsheet, "csv");
  private final FileGroup unknownGroup = new FileGroup(StringResources.group_other, "unknown");
  private final FileGroup videoGroup = new FileGroup(StringResources.group_video, "mp4");
  private LocalFile file;
  /**
   * Total size reported for the folder, used as the denominator of every percentage.
   */
  private long directorySize;
  /**
   * True once results have been received or restored; onViewCreated uses it to redraw from memory.
   */
  private boolean hasResults;

  public FileGroupFragment() {
    groups.add(apkGroup);
    groups.add(audioGroup);
    groups.add(imageGroup);
    groups.add(rpmGroup);
    groups.add(databaseGroup);
    groups.add(odfGroup);
    groups.add(pdfGroup);
    groups.add(spreadsheetGroup);
    groups.add(videoGroup);
    groups.add(javaGroup);
    groups.add(fontGroup);
    groups.add(unknownGroup);
  }

  /**
   * Gives count as a share of size. For example, 250 of 1000 is 0.25 and shows "25%", while 5 of
   * 1000 is below 0.01 and shows "< 1%". The cast truncates, so 999 of 1000 shows "99%". A zero
   * size returns "0%" before any division.
   */
  private String formatPercent(long count, long size) {
    if (size == 0) {
      return "0%";
    }
    float percent = count * 1f / size;
    if (percent < 0.01f) {
      return "< 1%";
    } else {
      return String.format(Locale.ENGLISH, "%d%%", (int) (percent * 100));
    }
  }

  /**
   * Hides the progress view and appends cards to the container, so each call adds a new set after
   * any cards already there. Each card is 66dp tall and is followed by an 8dp Space as a gap.
   */
  private void showGroups() {
    getView().findViewById(ViewIds.progress).setVisibility(View.GONE);
    NumberFormat numberFormat = NumberFormat.getInstance();
    LayoutInflater inflater = getActivity().getLayoutInflater();
    LinearLayout container = (LinearLayout) findView(ViewIds.container);
    String label_files = getString(StringResources.files).toLowerCase();
    int cardBackgroundColor = ActivityHolder.of(getActivity()).getCardBackgroundColor();
    for (FileGroup group : groups) {
      CardView cardView = new CardView(getActivity());
      Space space = new Space(getActivity());
      // Inflated without a parent; the row gets its sizing when it is added to the card.
      View row = inflater.inflate(LayoutIds.item_file_group, null, false);
      ImageView imgIcon = row.findViewById(ViewIds.icon);
      TextView lblTitle = row.findViewById(ViewIds.title);
      TextView lblSummary = row.findViewById(ViewIds.summary);
      TextView lblPercent = row.findViewById(ViewIds.percent);
      RelativeLayout relativeLayout = row.findViewById(ViewIds.item_layout);
      String formattedSize = Formatter.formatFileSize(getActivity(), group.totalSize);
      String summary = numberFormat.format(group.fileCount) + " " + label_files + ", " + formattedSize;
      row.setClickable(false);
      row.findViewById(ViewIds.item_action).setVisibility(View.GONE);
      space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(8)));

      cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(66)));
      cardView.setCardElevation(5);
      cardView.setCardBackgroundColor(cardBackgroundColor);
      relativeLayout.setClickable(false);

      imgIcon.setImageDrawable(IconManager.getInstance().getIcon(group.tempFile));
      lblTitle.setText(group.label);
      lblSummary.setText(summary);
      lblPercent.setText(formatPercent(group.totalSize, directorySize));
      cardView.addView(row);
      container.addView(cardView);
      container.addView(space);
    }
  }

  public static FileGroupFragment newInstance(LocalFile folder) {
    FileGroupFragment fragment = new FileGroupFragment();
    Bundle args = new Bundle();
    args.putParcelable("file", folder);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Acts only when the saved flag is true, and the assignment inside the condition also sets
   * hasResults from it. The list then holds the restored copies, which are separate objects from
   * the named group fields that onEvent adds to.
   */
  public void restoreState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState != null && (hasResults = savedInstanceState.getBoolean("load-results"))) {
      directorySize = savedInstanceState.getLong("directory-size");
      ArrayList<FileGroup> groups = savedInstanceState.getParcelableArrayList("groups");
      if (groups != null) {
        this.groups.clear();
        this.groups.addAll(groups);
        showGroups();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    // Read here, not in onViewCreated, because onEvent compares against it and can run before a
    // view exists.
    file = getArguments().getParcelable("file");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragment_file_groups, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileCountTask.FileCountResult result) {
    // Results for other folders are ignored. Each matching event adds to the existing totals
    // rather than replacing them.
    if (file.equals(result.root)) {
      for (LocalFile file : result.files) {
        switch (file.getType()) {
          case BITMAP:
          case CAMERA:
            imageGroup.addFile(file);
            break;
          case VIDEO:
            videoGroup.addFile(file);
            break;
          case AUDIO:
            audioGroup.addFile(file);
            break;
          case ARCHIVE:
          case RAR:
          case JAR:
          case TAR:
          case ZIP:
            rpmGroup.addFile(file);
            break;
          case APK:
            apkGroup.addFile(file);
            break;
          case FONT:
            fontGroup.addFile(file);
            break;
          case DOCUMENT:
          case MSWORD:
            odfGroup.addFile(file);
            break;
          case PDF:
            pdfGroup.addFile(file);
            break;
          case DATABASE:
            databaseGroup.addFile(file);
            break;
          case MSEXCEL:
          case SPREADSHEET:
            spreadsheetGroup.addFile(file);
            break;
          case SHELL:
          case WEB:
          case SOURCE:
            javaGroup.addFile(file);
            break;
          default:
            unknownGroup.addFile(file);
        }
      }
      // FileGroup.compareTo puts the largest total size first.
      Collections.sort(groups);
      directorySize = result.totalSize;
      hasResults = true;
      // Without a view the data is kept, and onViewCreated draws it later because hasResults is
      // set.
      if (getView() != null) {
        showGroups();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("groups", groups);
    outState.putLong("directory-size", directorySize);
    outState.putBoolean("load-results", hasResults);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (hasResults) {
      showGroups();
    } else {
      restoreState(savedInstanceState);
    }
    ObservableScrollView scrollView = view.findViewById(ViewIds.scroll_view);
    ScrollPagerHelper.registerScrollView(getActivity(), scrollView, null);
  }

  /**
   * Holds one bucket's state. Totals grow through addFile, compareTo orders buckets by totalSize
   * descending, and the Parcelable form carries extension, label, totalSize and fileCount in that
   * order.
   */
  static class FileGroup implements Comparable<FileGroup>, Parcelable {

    final String label;
    final String extension;
    // Placeholder file whose extension selects the group's icon
    final LocalFile tempFile;
    long totalSize;
    int fileCount;

    FileGroup(@StringRes int label, String extension) {
      // The label is resolved and capitalized here and stored already formatted, so the
      // application context must be available when the fragment is built.
      this.label = TextUtil.capitalize(AppContext.getApplication().getString(label));
      this.extension = extension;
      // Creates an empty placeholder file in the cache directory; an IOException from creation is
      // ignored.
      this.tempFile = new LocalFile(AppContext.getApplication().getCacheDir(), "temp." + extension);
      try {
        tempFile.createNewFile();
      } catch (IOException ignored) {
      }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other mixes up the values. The placeholder path is rebuilt from the extension, but the
     * file is not created here.
     */
    protected FileGroup(Parcel in) {
      this.extension = in.readString();
      this.label = in.readString();
      this.totalSize = in.readLong();
      this.fileCount = in.readInt();
      this.tempFile = new LocalFile(AppContext.getApplication().getCacheDir(), "temp." + extension);
    }

    void addFile(LocalFile file) {
      totalSize += file.length();
      fileCount++;
    }

    @Override
    public int compareTo(@NonNull FileGroup o) {
      // For sizes 10 and 20, this returns 1 for the 10 group, placing the 20 group first. Equal
      // sizes return 0, and Collections.sort, being stable, keeps their previous order.
      if (totalSize < o.totalSize) {
        return 1;
      } else if (totalSize > o.totalSize) {
        return -1;
      } else {
        return 0;
      }
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.extension);
      dest.writeString(this.label);
      dest.writeLong(this.totalSize);
      dest.writeInt(this.fileCount);
    }

    public static final Parcelable.Creator<FileGroup> CREATOR = new Parcelable.Creator<FileGroup>() {
      @Override
      public FileGroup createFromParcel(Parcel source) {
        return new FileGroup(source);
      }

      @Override
      public FileGroup[] newArray(int size) {
        return new FileGroup[size];
      }
    };
  }
}

/*
 * Lists the largest files of a directory as cards, each with an icon, a name, a size and a share
 * of the directory's total size. It waits for a file count result for its directory, sorts the
 * files, keeps up to 20 and stores them with the total size. It builds the cards at once if the
 * view exists, or otherwise in onViewCreated. The list and total are saved in the instance state
 * and rebuilt from it after recreation.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.icon.IconManager;
import app.res.LayoutIds;
import app.res.ViewIds;
import core.framework.app.ui.fragments.BaseFragment;
import app.util.ScreenUtil;

import com.jrummyapps.android.fileproperties.tasks.FileCountTask;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.sort.FileComparator;
import com.jrummyapps.android.filepicker.FilePickerDialog;
import com.jrummyapps.android.materialviewpager.ScrollPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LargeFilesFragment extends BaseFragment {

  private ArrayList<LocalFile> largeFiles;
  private long directorySize;
  private LocalFile directory;

  /**
   * Truncates toward zero: 3 MiB of a 12 MiB directory gives 0.25, shown as "25%". Shares under 1%
   * show as "< 1%", and a zero total shows "0%".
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
   * Needs the view to exist. Hides the loading view and appends one card plus an 8dp spacer per
   * file without clearing the container, so each call adds another full set. Tapping a card opens
   * a FilePickerDialog for its file.
   */
  private void populateLargeFiles() {
    findView(ViewIds.loadingView).setVisibility(View.GONE);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    int cardColor = getActivityHolder().getCardBackgroundColor();
    LinearLayout list = (LinearLayout) findView(ViewIds.largeFilesContainer);
    final int iconSize = ScreenUtil.dpToPx(48);
    for (final LocalFile file : largeFiles) {
      CardView card = new CardView(getActivity());
      Space space = new Space(getActivity());
      View view = inflater.inflate(LayoutIds.largeFileItem, null, false);
      ImageView icon = (ImageView) view.findViewById(ViewIds.fileIcon);
      TextView name = (TextView) view.findViewById(ViewIds.fileName);
      TextView size = (TextView) view.findViewById(ViewIds.fileSize);
      TextView percent = (TextView) view.findViewById(ViewIds.filePercent);
      RelativeLayout layout = (RelativeLayout) view.findViewById(ViewIds.fileItemLayout);
      view.findViewById(ViewIds.fileItemExtra).setVisibility(View.GONE);
      long fileSize = file.length();
      space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(8)));
      card.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(66)));
      card.setCardElevation(5.0f);
      card.setCardBackgroundColor(cardColor);
      layout.setClickable(false);
      // The icon from IconManager is shown when Picasso cannot load an image from the file.
      Drawable placeholderIcon = IconManager.getInstance().getIcon(file);
      Picasso.with(getActivity()).load(file).resize(iconSize, iconSize)
          .centerCrop().error(placeholderIcon).into(icon);
      name.setText(file.name);
      size.setText(Formatter.formatFileSize(getActivity(), fileSize));
      percent.setText(formatPercent(fileSize, directorySize));
      card.addView(view);
      list.addView(card);
      list.addView(space);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FilePickerDialog.newBuilder(file).show(getActivity());
        }
      });
    }
  }

  public static LargeFilesFragment newInstance(LocalFile localFile) {
    LargeFilesFragment fragment = new LargeFilesFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("file", localFile);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Draws at once when a list was saved; it is called from onViewCreated, so the views already
   * exist.
   */
  public void restoreState(@Nullable final Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    largeFiles = savedInstanceState.getParcelableArrayList("large-files");
    directorySize = savedInstanceState.getLong("directory-size");
    if (largeFiles != null) {
      populateLargeFiles();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    // The directory is read here, before any view exists, because count events can arrive before
    // onCreateView.
    directory = getArguments().getParcelable("file");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.largeFilesFragment, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(FileCountTask.FileCountResult result) {
    if (directory.equals(result.root)) {
      largeFiles = new ArrayList<>();
      // Sorts result.files in place. The loop below stops at the first file past index 9 that is
      // under 1 MiB, so it treats this order as largest first.
      FileComparator.sort(result.files, 5, true);
      // Show up to 20 files; beyond the first 10 only those of at least 1 MiB
      int max = Math.min(result.files.size(), 20);
      for (int i = 0; i < max; i++) {
        LocalFile f = result.files.get(i);
        // With 30 files, max is 20. Indices 0 to 9 are always kept; from 10 on, files are kept
        // while each is at least 1,048,576 bytes, and the loop stops at the first smaller one.
        if (i < 10 || f.length() >= 1024 * 1024) {
          largeFiles.add(f);
        } else {
          break;
        }
      }
      directorySize = result.totalSize;
      // Without a view the list is only stored, and onViewCreated draws it.
      if (getView() != null) {
        populateLargeFiles();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("large-files", largeFiles);
    outState.putLong("directory-size", directorySize);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    restoreState(savedInstanceState);
    // With saved state, restoreState has already drawn the list, so this covers only data that
    // arrived by event before the view was created.
    if (savedInstanceState == null && largeFiles != null) {
      populateLargeFiles();
    }
    ObservableScrollView scrollView = view.findViewById(ViewIds.largeFilesScrollView);
    ScrollPagerHelper.registerScrollView(getActivity(), scrollView, null);
  }
}

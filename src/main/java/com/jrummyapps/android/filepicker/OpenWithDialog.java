/*
 * Shows a dialog listing broad MIME categories so the user can choose which kind of app should
 * open a file. A static initializer builds the shared list of choices once, when the class loads,
 * and pairs each one with an empty temp file in the app cache that is passed to IconManager for
 * the row icon. newInstance stores the file in the fragment arguments, and onCreateDialog reads it
 * back and fills a ListView through ChooserAdapter. A tap goes to the host activity's
 * OnOpenWithListener if it has one, otherwise it opens a FilePickerDialog filtered to the chosen
 * MIME type, and then the dialog dismisses itself.
 */
package com.jrummyapps.android.filepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.core2.AppContext;
import app.icon.IconManager;
import app.ui.holder.CachedViewFinder;
import app.ui.holder.ViewFinder;
import app.util.ScreenUtil;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpenWithDialog extends DialogFragment {

  private static final List<ChooserItem> choices = new ArrayList<>();

  static {
    // The cache directory comes from AppContext, so the application must already be available the
    // first time this class is loaded.
    File file = AppContext.getApplication().getCacheDir();
    LocalFile image = new LocalFile(file, "temp.jpg");
    LocalFile audio = new LocalFile(file, "temp.mp3");
    LocalFile video = new LocalFile(file, "temp.mp4");
    LocalFile document = new LocalFile(file, "temp.odf");
    LocalFile compressed = new LocalFile(file, "temp.zip");
    LocalFile unknown = new LocalFile(file, "temp.unknown");

    choices.add(new ChooserItem("image/*", FileTypeResources.ICON_IMAGE, image));
    choices.add(new ChooserItem("audio/*", FileTypeResources.ICON_AUDIO, audio));
    choices.add(new ChooserItem("video/*", FileTypeResources.ICON_VIDEO, video));
    choices.add(new ChooserItem("text/*", FileTypeResources.ICON_TEXT, document));
    choices.add(new ChooserItem("application/zip", FileTypeResources.ICON_ZIP, compressed));
    choices.add(new ChooserItem("*/*", FileTypeResources.ICON_UNKNOWN, unknown));

    // Each temp file is created on disk so IconManager receives a real file. createNewFile returns
    // false when the file already exists, and any IOException is ignored, so the rows still appear
    // if creation fails.
    for (ChooserItem choice : choices) {
      try {
        choice.tempFile.createNewFile();
      } catch (IOException ignored) {}
    }
  }

  /**
   * Create an instance of the dialog
   *
   * @param file the file to open
   */
  public static OpenWithDialog newInstance(LocalFile file) {
    OpenWithDialog dialog = new OpenWithDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("file", file);
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The file was put here by newInstance, so the dialog has to be created through that method
    // for the arguments to exist.
    final LocalFile file = getArguments().getParcelable("file");

    ListView listView = new ListView(getActivity());
    listView.setPadding(0, ScreenUtil.dpToPx(16F), 0, 0);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChooserItem item = (ChooserItem) parent.getAdapter().getItem(position);
        // A host activity that implements the listener takes precedence. Otherwise this dialog
        // starts the picker itself, using the chosen MIME type as the filter.
        if (getActivity() instanceof OnOpenWithListener) {
          ((OnOpenWithListener) getActivity()).onOpenWith(file, item.mimeType);
        } else {
          FilePickerDialog.newBuilder(file).setMime(item.mimeType).show(getActivity());
        }
        // The dialog dismisses on both paths, so the category list closes once the next step has
        // started.
        OpenWithDialog.this.dismiss();
      }
    });
    listView.setAdapter(new ChooserAdapter());

    // The neutral cancel button has no listener, so tapping it only closes the dialog.
    return new AlertDialog.Builder(getActivity())
        .setTitle(FileTypeResources.TITLE)
        .setView(listView)
        .setNeutralButton(android.R.string.cancel, null)
        .create();
  }

  /**
   * Callback interface for when a file is selected to open.
   */
  public interface OnOpenWithListener {

    /**
     * Callback for when a file is selected to open.
     *
     * @param file     the file to open
     * @param mimeType the mime type filter
     */
    void onOpenWith(File file, String mimeType);
  }

  /**
   * One row of the list: the MIME filter handed on when the row is tapped, the resource ID that
   * becomes the row's text, and the temp file whose icon stands for the category.
   */
  public static class ChooserItem {

    public final String mimeType;
    public final int titleRes;
    public final LocalFile tempFile;

    public ChooserItem(String mimeType, int titleRes, LocalFile tempFile) {
      this.mimeType = mimeType;
      this.titleRes = titleRes;
      this.tempFile = tempFile;
    }
  }

  /**
   * Holds no state of its own and reads straight from the static choices list. Each row's position
   * doubles as its ID.
   */
  static final class ChooserAdapter extends BaseAdapter {

    @Override
    public ChooserItem getItem(int position) {
      return choices.get(position);
    }

    @Override
    public int getCount() {
      return choices.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewFinder holder;
      // New rows are inflated and wrapped in a fresh CachedViewFinder. Recycled rows reuse the
      // holder read from the view's tag instead of looking up their views again.
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(FilePickerLayouts.LAYOUT_CHOOSER_ITEM, parent, false);
        holder = new CachedViewFinder(convertView);
      } else {
        holder = (CachedViewFinder) convertView.getTag();
      }

      ChooserItem item = getItem(position);
      // Text and icon are set on every bind because a recycled row still shows the values of its
      // previous position.
      holder.setTextRes(FilePickerIds.ID_TITLE, item.titleRes);
      holder.setImage(FilePickerIds.ID_ICON, IconManager.getInstance().getIcon(item.tempFile));

      return convertView;
    }
  }
}

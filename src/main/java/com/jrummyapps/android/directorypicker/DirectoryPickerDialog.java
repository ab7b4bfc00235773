/*
 * A DialogFragment that shows a DirectoryPickerSheetView inside a SlidingSheetDialog, styled dark
 * or light by the activity's holder. The start directory travels in the arguments as a LocalFile,
 * so it is there again when the fragment is re-created. The sheet is registered on the default
 * EventBus from onStart to onStop, which is how the new-folder prompt reaches it. A chosen
 * directory goes to the activity only when it implements OnDirectorySelectedListener.
 */
package com.jrummyapps.android.directorypicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import app.icon.FileIconProvider;
import app.theme.ActivityHolder;

import com.jrummyapps.android.files.LocalFile;
import com.valdaza.busybox.installer.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * A sliding sheet to choose a directory. The activity that shows it gets the chosen directory
 * through OnDirectorySelectedListener.
 */
public class DirectoryPickerDialog extends DialogFragment
    implements DirectoryPickerSheetView.DirectoryPickerListener {

  private DirectoryPickerSheetView sheetView;

  /** Opens the picker at the primary storage. */
  public static void show(Activity activity) {
    show(activity, Environment.getExternalStorageDirectory());
  }

  public static void show(Activity activity, File directory) {
    DirectoryPickerDialog dialog = new DirectoryPickerDialog();
    Bundle args = new Bundle();
    // The same "directory" key is read back in onCreateDialog.
    args.putParcelable("directory", new LocalFile(directory));
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "DirectoryPickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LocalFile directory = getArguments().getParcelable("directory");
    // The sheet is made anew in each onCreateDialog, and the field keeps it for onStart, onStop
    // and onHomeRequested.
    sheetView = new DirectoryPickerSheetView(getActivity(), this, directory, new FileIconProvider());
    sheetView.findViewById(Ids.new_folder_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        askFolderName();
      }
    });
    boolean dark = ActivityHolder.of(getActivity()).isDark();
    SlidingSheetDialog dialog = new SlidingSheetDialog(getActivity(),
        dark ? R.style.SlidingSheet_Dark : R.style.SlidingSheet_Light);
    dialog.setContentView(sheetView);
    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Register here and unregister in onStop form a pair, so the sheet gets the folder event only
    // while the fragment is started and is never registered twice.
    EventBus.getDefault().register(sheetView);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(sheetView);
    super.onStop();
  }

  /** Asks for a name; the sheet makes the folder in the listed directory and opens it. */
  void askFolderName() {
    final EditText name = new EditText(getActivity());
    name.setHint(Strings.folder_name);
    new AlertDialog.Builder(getActivity())
        .setTitle(Strings.new_folder)
        .setView(name)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // An empty name posts nothing; any other text, spaces included, goes to the sheet as
            // typed.
            if (name.length() > 0) {
              EventBus.getDefault().post(new DirectoryEvents.DirectoryChangedEvent(name.getText().toString()));
            }
          }
        })
        .show();
  }

  @Override
  public void onDirectorySelected(LocalFile dir) {
    // An activity without the listener gets nothing, but the sheet is still dismissed.
    if (getActivity() instanceof OnDirectorySelectedListener) {
      ((OnDirectorySelectedListener) getActivity()).onDirectorySelected(dir);
    }
    dismiss();
  }

  @Override
  public void onHomeRequested(LocalFile currentDir) {
    // Home always means the primary storage directory, whatever the current one is.
    sheetView.loadDirectory(new LocalFile(Environment.getExternalStorageDirectory()));
  }

  @Override
  public void onCancel() {
    dismiss();
  }

  /** The sheet slides out before it is dismissed. */
  @Override
  public void dismiss() {
    ((SlidingSheetDialog) getDialog()).slideOutAndDismiss();
  }

  /** The activity that shows the picker implements this to get the chosen directory. */
  public interface OnDirectorySelectedListener {

    void onDirectorySelected(LocalFile directory);
  }
}

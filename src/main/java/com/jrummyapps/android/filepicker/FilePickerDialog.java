/*
 * Dialog fragment that lets the user pick an app to open or share one local file with. The builder
 * packs file, MIME type, grant flag and starting mode into fragment arguments; onCreateDialog
 * reads them back, builds a view intent and a send intent for the file's URI, looks up remembered
 * components and hosts the resulting sheet view in a sliding sheet dialog. As the sheet's listener
 * it handles each button: app picks grant URI access when requested, are recorded in
 * RecentAppStore, start the activity and dismiss the dialog.
 */
package com.jrummyapps.android.filepicker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import app.theme.ActivityHolder;
import app.util.MimeTypes;
import app.util.ToastUtil;

import com.jrummyapps.android.directorypicker.SlidingSheetDialog;
import com.jrummyapps.android.files.LocalFile;
import com.safedk.android.utils.Logger;

/**
 * A dialog to choose an app to open or share a file with.
 */
public class FilePickerDialog extends DialogFragment implements FileIntentPickerSheetView.PickerListener {

  /**
   * Both are filled from arguments in onCreateDialog, before the sheet exists to call any listener
   * method.
   */
  private LocalFile file;
  private boolean grantUri;

  public static FilePickerDialogBuilder newBuilder(LocalFile file) {
    return new FilePickerDialogBuilder(file);
  }

  /**
   * Writes a debug log line, then starts the intent unless it is null.
   */
  public static void startActivityLogged(DialogFragment fragment, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/DialogFragment;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    fragment.startActivity(intent);
  }

  public static final class FilePickerDialogBuilder {
    private final LocalFile file;
    /**
     * Defaults to true from Android N on, where the listener methods grant URI access to the
     * chosen package.
     */
    private boolean createGrantUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    private String mime;
    /**
     * -1 means unset: the argument is left out and onCreateDialog falls back to mode 0.
     */
    private int sheetView = -1;

    FilePickerDialogBuilder(LocalFile file) {
      this.file = file;
    }

    public FilePickerDialogBuilder setMime(String mime) {
      this.mime = mime;
      return this;
    }

    public FilePickerDialogBuilder setSheetView(int sheetView) {
      this.sheetView = sheetView;
      return this;
    }

    public void show(Activity activity) {
      FilePickerDialog dialog = new FilePickerDialog();
      Bundle args = new Bundle();
      args.putParcelable("file", file);
      args.putBoolean("create_grant_uri", createGrantUri);
      // A null MIME type is left out so onCreateDialog derives one from the file.
      if (mime != null) {
        args.putString("mime", mime);
      }
      if (sheetView != -1) {
        args.putInt("sheet_view", sheetView);
      }
      dialog.setArguments(args);
      dialog.show(activity.getFragmentManager(), "FileIntentPickerDialog");
    }
  }

  @Override
  public void onAppChosen(Intent intent, ResolveInfo resolveInfo) {
    ComponentName component = new ComponentName(
        resolveInfo.activityInfo.packageName,
        resolveInfo.activityInfo.name);
    // The share choice is recorded before launching, so the next sheet for a file with the same
    // key suggests it.
    RecentAppStore.getInstance().setLastShared(file, component);
    if (grantUri) {
      // Read and write access go to the chosen package; any failure is swallowed so the launch
      // still happens.
      try {
        getActivity().grantUriPermission(resolveInfo.activityInfo.packageName,
            file.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception e) {}
    }
    // Setting the component makes the intent explicit, so only the chosen activity receives it.
    intent.setComponent(component);
    startActivityLogged(this, intent);
    dismiss();
  }

  @Override
  public void onOpenAsDialog() {
    OpenWithDialog.newInstance(file).show(getFragmentManager(), "OpenAsDialog");
    dismiss();
  }

  @Override
  public void onShowProperties() {
    try {
      // Limiting the intent to this app's own package means only an in-app properties screen can
      // handle it; if none exists a toast says so, and the dialog closes either way.
      Intent intent = new Intent("com.jrummyapps.intent.FILE_PROPERTIES");
      intent.setPackage(getActivity().getPackageName());
      intent.putExtra("com.jrummyapps.FILE", (Parcelable) file);
      startActivityLogged(this, intent);
    } catch (ActivityNotFoundException ignored) {
      ToastUtil.showToastResId(FilePickerStrings.STRING_PROPERTIES_UNAVAILABLE);
    }
    dismiss();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onBeamShare() {
    // Queues the file for NFC push; only from Lollipop on is the transfer started here. The dialog
    // stays open.
    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getActivity());
    Uri uri = Uri.fromFile(file);
    adapter.setBeamPushUris(new Uri[]{uri}, getActivity());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      adapter.invokeBeam(getActivity());
    }
  }

  @Override
  public void dismiss() {
    // Sliding sheets animate out before dismissing; any other dialog closes at once.
    if (getDialog() instanceof SlidingSheetDialog) {
      ((SlidingSheetDialog) getDialog()).slideOutAndDismiss();
    } else {
      super.dismiss();
    }
  }

  @Override
  public void onAppChosenAndSaved(Intent intent, ResolveInfo resolveInfo, boolean setDefault) {
    ComponentName component = new ComponentName(
        resolveInfo.activityInfo.packageName,
        resolveInfo.activityInfo.name);
    if (grantUri) {
      try {
        getActivity().grantUriPermission(resolveInfo.activityInfo.packageName,
            file.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception e) {}
    }
    // setDefault is true only from the confirm button, while the last-opened entry is written on
    // every pick.
    if (setDefault) {
      RecentAppStore.getInstance().setDefault(file, component);
    }
    RecentAppStore.getInstance().setLastOpened(file, component);
    intent.setComponent(component);
    startActivityLogged(this, intent);
    dismiss();
  }

  @Override
  public void onCancel() {
    dismiss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Theme follows the activity's dark or light setting.
    final boolean isDark = ActivityHolder.of(getActivity()).isDark();
    final int theme = isDark ? FilePickerStyles.STYLE_DARK : FilePickerStyles.STYLE_LIGHT;

    final Bundle args = getArguments();
    file = (LocalFile) args.getParcelable("file");
    grantUri = args.getBoolean("create_grant_uri", false);
    int sheetMode = args.getInt("sheet_view", 0);
    // An explicit MIME argument wins; otherwise one is looked up for the file, with text/plain
    // passed as the fallback.
    String mime = args.getString("mime", MimeTypes.getInstance().getMimeType(file, "text/plain"));

    Uri uri = file.getUri();

    Intent intents = new Intent(Intent.ACTION_VIEW);
    intents.setDataAndType(uri, mime);

    // The share intent carries the same URI as EXTRA_STREAM with the same type.
    Intent shares = new Intent(Intent.ACTION_SEND);
    shares.setAction(Intent.ACTION_SEND);
    shares.putExtra(Intent.EXTRA_STREAM, uri);
    shares.setType(mime);

    // Remembered components seed the suggested section of each mode, and this fragment receives
    // every pick.
    FileIntentPickerSheetView sheetView = new FileIntentPickerSheetView.SheetViewBuilder(getActivity())
        .setShareComponent(RecentAppStore.getInstance().getLastShared(file))
        .setOpenWithComponent(RecentAppStore.getInstance().getLastOpened(file))
        .setOpenIntent(intents)
        .setShareIntent(shares)
        .setListener(this)
        .setMode(sheetMode)
        .build();

    SlidingSheetDialog dialog = new SlidingSheetDialog(getActivity(), theme);
    dialog.setContentView(sheetView);
    return dialog;
  }
}

/*
 * Shows a list of Uid entries and posts the tapped one on the default EventBus with the request
 * code the list was shown with. show stores both in the fragment's arguments and onCreateDialog
 * reads them back from there, so the dialog can be rebuilt from its arguments alone when the
 * fragment is recreated.
 */
package app.common.core.res.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jrummyapps.android.fileproperties.models.Uid;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A list of user ids ("1000 system", ...) to pick one from; the pick is posted as a
 * {@link UidSelectedEvent} with the request code it was shown with.
 */
public class UidPicker extends DialogFragment {

  public static void show(FragmentActivity activity, ArrayList<Uid> uids, int requestCode) {
    UidPicker picker = new UidPicker();
    Bundle args = new Bundle();
    args.putParcelableArrayList("uids", uids);
    args.putInt("request_code", requestCode);
    picker.setArguments(args);
    picker.show(activity.getSupportFragmentManager(), "UidPicker");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final ArrayList<Uid> uids = getArguments().getParcelableArrayList("uids");
    final int requestCode = getArguments().getInt("request_code");
    String[] items = new String[uids.size()];
    for (int i = 0; i < items.length; i++) {
      // Each row is the number, two spaces and the name, e.g. "1000  system"; Locale.ENGLISH keeps
      // the digits ASCII.
      items[i] = String.format(Locale.ENGLISH, "%d  %s", uids.get(i).uid, uids.get(i).name);
    }
    return new AlertDialog.Builder(getActivity())
        .setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the row index, and rows follow the list's order; subscribers use the
            // request code to tell several pickers apart.
            EventBus.getDefault().post(new UidSelectedEvent(requestCode, uids.get(which)));
          }
        })
        .create();
  }

  public static final class UidSelectedEvent {
    public final int requestCode;
    public final Uid uid;

    public UidSelectedEvent(int requestCode, Uid uid) {
      this.requestCode = requestCode;
      this.uid = uid;
    }
  }
}

/*
 * Lists every charset the runtime offers that can encode, lets the user check one, and on OK hands
 * the chosen name to the hosting activity through OnEncodingPickedListener. show() passes the
 * current encoding as an argument. onCreateDialog builds the name list and finds the index of that
 * charset. The checked index is written to the saved state and read back on re-creation, so a
 * rotation keeps the user's pick instead of the argument's. onStart tints the buttons after the
 * dialog is shown.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.theme.ActivityHolder;
import app.res.ids.StringRes2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EncodingPickerDialog extends DialogFragment {

    /**
     * Position in the filtered list, not in the full charset map. A value of -1 means no match and
     * leaves OK without effect.
     */
    private int selectedIndex = -1;

    public static void show(Activity a, String encoding) {

        final DialogFragment frag = new EncodingPickerDialog();
        final Bundle args = new Bundle();
        args.putString("encoding", encoding);
        frag.setArguments(args);

        frag.show(a.getFragmentManager(), "EncodingPickerDialog");
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final String encodingToSelect = getArguments().getString("encoding");

        /* Get list of available encodings */
        final List<String> encodingsList = new ArrayList<>();
        // availableCharsets returns a map sorted by canonical name, so the list comes out in the
        // same order each time it is built. The saved index relies on that order.
        final Map<String, Charset> map = Charset.availableCharsets();
        // The detector may give an alias (TIS620 for TIS-620), so the charset it names is matched.
        final Charset charsetToSelect = encodingToSelect != null && Charset.isSupported(encodingToSelect)
                ? Charset.forName(encodingToSelect) : null;
        // i counts only the charsets kept in the list, so it tracks positions in encodingsList,
        // not in the map.
        int i = 0;
        // Charsets that can only decode are left out and do not advance i. When charsetToSelect is
        // null, no equals call matches, so the index stays -1.
        for (Map.Entry<String, Charset> encoding : map.entrySet()) {
            if (encoding.getValue().canEncode()) {
                final String name = encoding.getKey();
                encodingsList.add(name);
                // Comparing charsets, WINDOWS-1252 matches windows-1252 too.
                if (encoding.getValue().equals(charsetToSelect))
                    this.selectedIndex = i;
                i++;
            }
        }
        final String[] encodings = encodingsList.toArray(new String[encodingsList.size()]);
        // The saved state wins over the argument match, so the user's last tap survives a
        // rotation. The default keeps the match if the key is missing.
        if (savedInstanceState != null) {
            this.selectedIndex = savedInstanceState.getInt("index", selectedIndex);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.encoding)
                .setSingleChoiceItems(encodings, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taps only record the index; nothing is reported until OK.
                        selectedIndex = which;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Covers the case where no charset matched and the user never tapped,
                        // which leaves -1, a value that cannot index the array.
                        if (selectedIndex >= 0 && getActivity() instanceof OnEncodingPickedListener) {
                            ((OnEncodingPickedListener) getActivity()).onEncodingPicked(encodings[selectedIndex]);
                        }
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreateDialog under the same key.
        outState.putInt("index", selectedIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() instanceof AlertDialog) {
            final ActivityHolder a = ActivityHolder.of(getActivity());
            final AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(a.getNeutralColor());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(a.getAccentColor());
        }
    }

    /**
     * Receives the listed canonical name, for example windows-1252, rather than the spelling that
     * was passed to show().
     */
    public interface OnEncodingPickedListener {
        void onEncodingPicked(String encoding);
    }
}

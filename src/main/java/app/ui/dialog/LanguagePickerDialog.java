/*
 * Shows the language names from one string array as a single-choice list. On OK it reports the
 * checked name together with the entry at the same index of a second array. The two arrays are
 * parallel: position i of the names matches position i of the extensions. show() passes the
 * current extension. A first creation checks that extension's index, while later creations read
 * the saved index instead.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.theme.ActivityHolder;
import app.res.ids.StringArrayIds;
import app.res.ids.StringRes2;

/**
 * Presents list of languages to choose.
 */
public class LanguagePickerDialog extends DialogFragment {

    /**
     * Defaults to 0, so an extension not found in the array leaves the first language checked, and
     * OK would report it.
     */
    int selectedIndex;

    public static void show(Activity a, String currentLanguage) {

        final DialogFragment frag = new LanguagePickerDialog();
        final Bundle args = new Bundle();
        args.putString("extension", currentLanguage);
        frag.setArguments(args);

        frag.show(a.getFragmentManager(), "LanguagePickerDialog");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String[] languages = getResources().getStringArray(StringArrayIds.names);
        final String[] extensions = getResources().getStringArray(StringArrayIds.extensions);

        final String currentExtension = getArguments().getString("extension");
        if (savedInstanceState == null) {
            // Stops at the first match, so a repeated extension selects its earliest entry.
            for (int i = 0; i < extensions.length; i++) {
                if (TextUtils.equals(currentExtension, extensions[i])) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            // On re-creation the saved tap overrides the argument, so a rotation keeps the user's
            // choice.
            this.selectedIndex = savedInstanceState.getInt("which", selectedIndex);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.language)
                .setSingleChoiceItems(languages, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taps only record the position; the listener hears nothing until OK.
                        selectedIndex = which;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes both arrays with the same position. This relies on the arrays
                        // having the same length and order.
                        if (getActivity() instanceof OnLanguagePickedListener) {
                            ((OnLanguagePickedListener) getActivity()).onLanguagePicked(languages[selectedIndex], extensions[selectedIndex]);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the read in onCreateDialog.
        outState.putInt("which", selectedIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() instanceof AlertDialog) {
            final AlertDialog dialog = (AlertDialog) getDialog();
            final ActivityHolder a = ActivityHolder.of(getActivity());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(a.getNeutralColor());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(a.getAccentColor());
        }
    }

    /**
     * Receives the display name and its matching extension, for example the entries at index 3 of
     * each array.
     */
    public interface OnLanguagePickedListener {
        void onLanguagePicked(String language, String extension);
    }
}

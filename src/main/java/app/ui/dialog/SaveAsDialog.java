/*
 * Asks for a file name inside a given directory, and on the positive button passes the resulting
 * File to the hosting activity through OnSaveAsListener. The input starts filled with the current
 * name. Each edit is trimmed and checked by isValidName, which disables the button for empty names
 * or names with forbidden characters. The button reads overwrite when a file of that name exists
 * in the directory and save otherwise, both at creation and after each edit. onStart selects the
 * whole name and shows the keyboard.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.res.ids.StringRes2;
import app.util.Keyboard;

import java.io.File;

public class SaveAsDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and read by onStart and the click listener, so it is null until the
     * dialog is created.
     */
    EditText input;

    /**
     * Only the absolute path string is stored in the arguments, so the directory survives
     * re-creation.
     */
    public static void show(Activity a, File path, String filename) {
        DialogFragment frag = new SaveAsDialog();

        Bundle args = new Bundle();
        args.putString("path", path.getAbsolutePath());
        args.putString("filename", filename);
        frag.setArguments(args);

        frag.show(a.getFragmentManager(), "SaveAsDialog");
    }


    /**
     * Rejects null or empty names. It also rejects any name containing a slash or backslash, a
     * control character such as newline, tab, form feed or NUL, or one of a fixed set of
     * punctuation marks. For example, notes.txt passes while a/b.txt and what?.txt fail. Spaces
     * and dots are allowed, and trimming is left to the caller.
     */
    boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) return false;

        for (final char c : name.toCharArray()) {
            if (c == '/') return false;
            if (c == '\n') return false;
            if (c == '\r') return false;
            if (c == '\t') return false;
            if (c == '\0') return false;
            if (c == '\f') return false;
            if (c == '`') return false;
            if (c == '?') return false;
            if (c == '*') return false;
            if (c == '\\') return false;
            if (c == '<') return false;
            if (c == '>') return false;
            if (c == '|') return false;
            if (c == '\"') return false;
            if (c == ':') return false;
        }

        return true;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 1. inflate layout and initialize the UI
        final View view = getActivity().getLayoutInflater().inflate(LayoutRes.dialogSaveAs, null, false);
        this.input = view.findViewById(Ids.editor_input);
        final String path = getArguments().getString("path");
        // Bundle.getString returns unknown.txt both when the key is missing and when a null value
        // was stored.
        final String filename = getArguments().getString("filename", "unknown.txt");

        // 2. check if filename exist
        int positiveButtonTextRes;
        // Checked once against the initial name, so the first label is right before any edit
        // reaches the watcher.
        if (new File(path, filename).exists()) {
            positiveButtonTextRes = StringRes2.overwrite;
        } else positiveButtonTextRes = StringRes2.save;

        // The name serves as both hint and text, so it still shows after the field is cleared.
        this.input.setHint(filename);
        this.input.setText(filename);

        // 3. listen for input changes to trigger validation and update positive button's text
        this.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without an AlertDialog there is no positive button, so the edit is ignored;
                // instanceof is also false for a null dialog.
                if (!(getDialog() instanceof AlertDialog)) return;

                final Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
                final String name = s.toString().trim();

                // Input of three spaces, for example, trims to empty and disables the button. The
                // label then keeps whatever it said before.
                if (!isValidName(name) || name.length() <= 0) button.setEnabled(false);
                else {
                    if (!button.isEnabled()) button.setEnabled(true);
                    // Re-checks the disk on each keystroke, so the label follows the current name.
                    if (new File(path, name).exists()) {
                        button.setText(StringRes2.overwrite);
                    } else {
                        button.setText(StringRes2.save);
                    }
                }
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(path)
                .setView(view)
                .setPositiveButton(positiveButtonTextRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Keyboard.hide(input);
                        dialog.dismiss();
                        // Uses the same trimmed name the watcher validated, so leading or trailing
                        // spaces never reach the file name.
                        final String name = input.getText().toString().trim();
                        final File filepath = new File(path, name);
                        if (getActivity() instanceof OnSaveAsListener) {
                            ((OnSaveAsListener) getActivity()).onSaveAs(filepath);
                        }

                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Selecting all of the prefilled name lets the first keystroke replace it.
        this.input.setSelection(0, this.input.getText().length());
        Keyboard.show(input, true);
    }

    /**
     * Receives the directory joined with the trimmed name; whether that file exists is not checked
     * here.
     */
    public interface OnSaveAsListener {
        void onSaveAs(File file);
    }
}

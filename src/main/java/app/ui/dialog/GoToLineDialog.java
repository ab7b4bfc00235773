/*
 * Asks for a line number between 1 and the last line passed to show(), and on OK reports it to the
 * hosting activity through OnLineChosenListener. A text watcher validates each edit, sets or
 * clears an error on the TextInputLayout, and enables OK only for valid input. onStart disables OK
 * first, so an empty field cannot be confirmed. The keyboard is shown in onStart and hidden before
 * the result is sent.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.theme.ActivityHolder;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.res.ids.StringRes2;
import app.util.Keyboard;

import com.google.android.material.textfield.TextInputLayout;

import java.text.NumberFormat;

public class GoToLineDialog extends DialogFragment {

    /**
     * Both views are set in onCreateDialog and read later by the watcher, the OK listener and
     * onStart, so onCreateDialog has to run first.
     */
    AppCompatEditText editText;
    TextInputLayout inputLayout;

    public static void show(Activity a, final int lastLine) {
        final DialogFragment frag = new GoToLineDialog();
        final Bundle args = new Bundle();
        args.putInt("last_line", lastLine);
        frag.setArguments(args);
        frag.show(a.getFragmentManager(), "GoToLineDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 100000 is only the fallback for a missing argument; show() always sets it.
        final int lastLine = getArguments().getInt("last_line", 100000);
        View view = getActivity().getLayoutInflater().inflate(LayoutRes.dialogGoToLine, null);
        this.inputLayout = view.findViewById(Ids.editor_input_layout);
        this.editText = view.findViewById(Ids.editor_input);
        // Caps the input length at the digit count of lastLine. For example, 250 lines allow three
        // characters, so 9999 cannot be typed, but 300 still fits and needs the watcher's range
        // check.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.toString(lastLine).length() ) });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text fails parseInt and shows the format error. Values
                // below 1 or above lastLine show the range error, with lastLine formatted for the locale.
                boolean valid = true;
                String message = null;
                try {
                    int line = Integer.parseInt(s.toString());
                    if (line < 1 || line > lastLine) {
                        message = getString(StringRes2.lineTooLarge, NumberFormat.getNumberInstance().format(lastLine));
                        valid = false;
                    }
                } catch (NumberFormatException e) {
                    message = getString(StringRes2.lineInvalid);
                    valid = false;
                }
                // A null message clears any earlier error.
                inputLayout.setError(message);
                // Only an AlertDialog has a positive button to toggle, and instanceof is false for
                // a null dialog.
                if (getDialog() instanceof AlertDialog)
                    ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(valid);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.goToLine)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Keyboard.hide(editText);
                        // parseInt cannot fail here, since OK is enabled only after the watcher
                        // has accepted the current text.
                        if (getActivity() instanceof OnLineChosenListener) {
                            ((OnLineChosenListener) getActivity()).onLineChosen(Integer.parseInt(editText.getText().toString()));
                        }
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() instanceof AlertDialog) {
            final AlertDialog dialog = (AlertDialog) getDialog();
            // Starts disabled because the field is empty and the watcher has not run yet; the
            // first valid keystroke enables it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

            final ActivityHolder a = ActivityHolder.of(getActivity());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(a.getNeutralColor());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(a.getAccentColor());
        }

        Keyboard.show(editText, true);
    }

    /**
     * line is 1-based and lies within 1..lastLine, as enforced by the watcher.
     */
    public interface OnLineChosenListener {
        void onLineChosen(int line);
    }
}

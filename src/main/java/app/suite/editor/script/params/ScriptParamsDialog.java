/*
 * Shows a single-line text field filled with the previous script arguments. On OK it passes the
 * trimmed text to the hosting activity through OnParamsChangedListener. The starting text travels
 * in the fragment arguments, so it survives recreation of the fragment.
 */
package app.suite.editor.script.params;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.suite.editor.R;

/**
 * Asks for the arguments of a script run and hands them to the activity, which passes them on to
 * its script screen.
 */
public class ScriptParamsDialog extends DialogFragment {

    /**
     * Receives the parameters the user entered.
     */
    public interface OnParamsChangedListener {
        void setParams(String params);
    }

    public static void show(Activity activity, String params) {
        ScriptParamsDialog dialog = new ScriptParamsDialog();
        Bundle args = new Bundle();
        args.putString("params", params);
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "ScriptParamsDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        // The id lets the dialog save and restore the typed text when the fragment is recreated.
        editText.setId(R.id.script_params_input);
        editText.setHint(R.string.script_params_hint);
        editText.setSingleLine();
        // Only a fresh dialog takes the argument; after recreation this would overwrite the text
        // the user had typed.
        if (savedInstanceState == null) {
            editText.setText(getArguments().getString("params"));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.script_params)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An activity that doesn't implement the listener gets nothing, and Cancel
                        // never calls it.
                        if (getActivity() instanceof OnParamsChangedListener) {
                            ((OnParamsChangedListener) getActivity()).setParams(editText.getText().toString().trim());
                        }
                    }
                })
                .create();
    }
}

/*
 * Asks whether to save unsaved changes, offering save, don't save and cancel. Save and don't save
 * report true or false to the hosting activity through OnConfirmListener when the activity
 * implements it; cancel only closes. onStart colors the three buttons with ActivityHolder colors
 * once the dialog is shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.theme.ActivityHolder;
import app.res.ids.StringRes2;

public class ConfirmDialog extends DialogFragment {


    /**
     * Takes no arguments: the title, message and button labels all come from fixed string
     * resources, so every instance looks the same.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.unsavedTitle)
                .setMessage(StringRes2.unsavedMessage)
                .setNegativeButton(StringRes2.dontSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no explicit dismiss here, because AlertDialog closes itself
                        // after a button click.
                        if(getActivity() instanceof OnConfirmListener) {
                            ((OnConfirmListener) getActivity()).onConfirm(false);
                        }
                    }
                })
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports nothing, so the listener is never told that the user
                        // backed out.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(StringRes2.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(getActivity() instanceof OnConfirmListener) {
                            ((OnConfirmListener) getActivity()).onConfirm(true);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart() has shown the dialog, so the buttons exist by now. Both secondary
        // buttons get the neutral color and only save gets the accent color.
        if (getDialog() instanceof AlertDialog) {
            final AlertDialog dialog = (AlertDialog) getDialog();
            final ActivityHolder a = ActivityHolder.of(getActivity());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(a.getNeutralColor());
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(a.getNeutralColor());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(a.getAccentColor());
        }
    }

    /**
     * confirmed is true for save and false for don't save.
     */
    public interface OnConfirmListener {
        void onConfirm(boolean confirmed);
    }
}

/*
 * Lets the user pick a text size on a discrete seek bar limited to 6 through 32. Each reported
 * change is previewed live through the hosting activity's OnTextSizeChangedListener. show() passes
 * the current size. Cancel sends that starting size back if the bar moved, and OK sends the bar's
 * final value. A label shows the value as, for example, 16 pt. onStart tints the buttons with
 * ActivityHolder colors.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.theme.ActivityHolder;
import app.res.ids.Ids;
import app.res.ids.LayoutRes;
import app.res.ids.StringRes2;

import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;

import java.util.Locale;

/**
 * Presents dialog to get user input for text size.
 */
public class TextSizeDialog extends DialogFragment {

    public static void show(Activity a, final int value) {

        final DialogFragment frag = new TextSizeDialog();
        final Bundle args = new Bundle();
        args.putInt("textsize", value);
        frag.setArguments(args);

        frag.show(a.getFragmentManager(), "TextSizeDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(LayoutRes.dialogTextSize, null);

        final DiscreteSeekBar bar = layout.findViewById(Ids.editor_seek_bar);
        final TextView text = layout.findViewById(Ids.editor_text_size);

        // 16 applies only if the argument is missing, since show() always sets it. It is final so
        // the Cancel listener can restore it.
        final int lastValue = getArguments().getInt("textsize", 16);
        // Every reported change previews the size and refreshes the label, whether or not the user
        // caused it; fromUser is not consulted.
        bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (getActivity() instanceof OnTextSizeChangedListener) {
                    ((OnTextSizeChangedListener) getActivity()).onTextSizeChanged(value);
                }
                // Locale.ENGLISH keeps the number format fixed whatever the device locale.
                text.setText(String.format(Locale.ENGLISH, "%d pt", value));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // The label is written up front so it shows the start value before the bar reports any
        // change.
        text.setText(String.format(Locale.ENGLISH, "%d pt", lastValue));
        bar.setProgress(lastValue);
        // The range is applied after the start value is set, limiting the bar to 6 through 32.
        bar.setMin(6);
        bar.setMax(32);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                final int value = bar.getProgress();
                if (getActivity() instanceof OnTextSizeChangedListener) {
                    ((OnTextSizeChangedListener) getActivity()).onTextSizeChanged(value);
                }
            }
        };

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.textSize)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final int value = bar.getProgress();
                        // Restores only when the bar moved. For example, a dialog opened at 16 and
                        // dragged to 20 sends 16 on Cancel; if the bar is left at 16, nothing is
                        // sent.
                        if (lastValue != value) {
                            if (getActivity() instanceof OnTextSizeChangedListener) {
                                ((OnTextSizeChangedListener) getActivity()).onTextSizeChanged(lastValue);
                            }
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends the final value even though the previews already applied it, so
                        // the activity gets one last call on confirm.
                        final int value = bar.getProgress();
                        if (getActivity() instanceof OnTextSizeChangedListener) {
                            ((OnTextSizeChangedListener) getActivity()).onTextSizeChanged(value);
                        }
                    }
                })
                .create();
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
     * Called on every preview step as well as on OK and Cancel, so implementations may receive the
     * same size more than once.
     */
    public interface OnTextSizeChangedListener {
        void onTextSizeChanged(int size);
    }
}

/*
 * Shows a single-choice list of every theme in EditorThemes.themes and previews each pick at once
 * by passing it to the hosting activity, if that activity implements OnThemeSelectedListener.
 * show() stores the current theme id in the arguments, and onCreateDialog finds its index and
 * remembers it as the value to restore. Cancel sends the remembered theme back when the choice has
 * changed. OK just closes, leaving the last previewed theme in place. onStart tints the two
 * buttons with ActivityHolder colors.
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
import app.editor.theme.EditorTheme;
import app.editor.theme.EditorThemes;
import app.res.ids.StringRes2;

public class ColorThemePickerDialog extends DialogFragment {

    /**
     * Index of the checked theme in EditorThemes.themes. It stays -1 when no theme id matches the
     * argument, so the list opens with nothing checked.
     */
    int selectedIndex = -1;

    /**
     * Passes the current theme id through the fragment arguments so it survives re-creation, then
     * shows the dialog under a fixed tag.
     */
    public static void show(Activity a, String currentTheme) {
        final DialogFragment frag = new ColorThemePickerDialog();
        final Bundle args = new Bundle();
        args.putString("theme_id", currentTheme);
        frag.setArguments(args);
        frag.show(a.getFragmentManager(), "ColorThemePickerDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String currentTheme = getArguments().getString("theme_id");

        final String[] names = new String[EditorThemes.themes.size()];
        for (int i = 0; i < names.length; i++) {
            final EditorTheme t = EditorThemes.themes.get(i);
            names[i] = t.getName();
            // The loop never breaks, so if several themes share the id, the last match wins.
            if (TextUtils.equals(t.getId(), currentTheme)) selectedIndex = i;
        }
        // Snapshot of the starting index, captured by the Cancel listener to undo previews. For
        // example, a dialog opened on index 2: tapping 5 previews theme 5, and Cancel then
        // re-sends theme 2.
        final int lastValue = selectedIndex;
        System.out.println(lastValue);

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes2.colorTheme)
                .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tap updates the index and previews that theme immediately, without
                        // waiting for OK.
                        selectedIndex = which;
                        if (getActivity() instanceof OnThemeSelectedListener)
                            ((OnThemeSelectedListener) getActivity()).onColorThemeChanged(EditorThemes.themes.get(selectedIndex));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Restores only when the pick moved and a starting theme was found. With
                        // lastValue at -1 there is nothing to go back to, so the preview stays.
                        if (selectedIndex != lastValue && lastValue >= 0)
                            if (getActivity() instanceof OnThemeSelectedListener)
                                ((OnThemeSelectedListener) getActivity()).onColorThemeChanged(EditorThemes.themes.get(lastValue));
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK needs no callback, because the taps have already applied the chosen
                        // theme.
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart() shows the dialog, which builds its buttons, so the tint has to come
        // after it. The instanceof check also covers a null dialog.
        if (getDialog() instanceof AlertDialog) {
            final ActivityHolder a = ActivityHolder.of(getActivity());
            final AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(a.getNeutralColor());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(a.getAccentColor());
        }
    }

    /**
     * Contract the hosting activity implements to receive both previews and restores. An activity
     * without it gets no callbacks at all.
     */
    public interface OnThemeSelectedListener {
        void onColorThemeChanged(EditorTheme theme);
    }
}

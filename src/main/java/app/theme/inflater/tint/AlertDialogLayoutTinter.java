/*
 * Paints the background of alert dialog layouts with the holder's background color.
 */
package app.theme.inflater.tint;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AlertDialogLayout;

import app.theme.ActivityHolder;

/**
 * Tinter for the alert dialog layout
 */
public class AlertDialogLayoutTinter extends ViewTinter<View> {

    @NonNull
    @Override
    protected Class<View> viewClass() {
        return View.class;
    }

    @Override
    public void applyTint(@NonNull View view, @Nullable AttributeSet attributeSet, @NonNull ActivityHolder settings) {
        view.setBackgroundColor(settings.getBackgroundColor());
    }

    @Override
    public boolean matches(View view) {
        // matches is overridden, so View from viewClass does not select views; the framework's
        // internal AlertDialogLayout is not in the public SDK, so it is compared by class name.
        return view instanceof AlertDialogLayout ||
                "com.android.internal.widget.AlertDialogLayout".equals(view.getClass().getName());
    }
}

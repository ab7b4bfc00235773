/*
 * Retints every TextView, including subclasses such as Button and EditText, since matches uses
 * isInstance.
 */
package app.theme.inflater.tint;

import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ActivityHolder;

/**
 * Tint text views
 */
public class TextViewTinter extends ViewTinter<TextView> {

    @NonNull
    @Override
    protected Class<TextView> viewClass() {
        return TextView.class;
    }

    @Override
    public void applyTint(@NonNull TextView view, @Nullable AttributeSet attributeSet, @NonNull ActivityHolder settings) {
        view.setTextColor(settings.tintColorStateList(view.getTextColors()));

        // Background tint lists exist from Lollipop; the current list is passed even when it is
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList backgroundTint = view.getBackgroundTintList();
            view.setBackgroundTintList(settings.tintColorStateList(backgroundTint));
        }

        // The background drawable itself is tinted on every API level.
        settings.tintDrawable(view.getBackground());
    }
}

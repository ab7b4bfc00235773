/*
 * Tints the background drawable of every ImageButton through the holder's tintDrawable; the
 * attribute set is not read and nothing else on the button is touched.
 */
package app.theme.inflater.tint;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ActivityHolder;

/**
 * Tinter for image buttons
 */
@TargetApi(Build.VERSION_CODES.M)
public class ImageButtonTinter extends ViewTinter<ImageButton> {

    @NonNull
    @Override
    protected Class<ImageButton> viewClass() {
        return ImageButton.class;
    }

    @Override
    public void applyTint(@NonNull ImageButton view, @Nullable AttributeSet attributeSet, @NonNull ActivityHolder settings) {
        settings.tintDrawable(view.getBackground());
    }
}

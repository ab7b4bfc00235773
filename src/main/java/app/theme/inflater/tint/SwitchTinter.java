/*
 * Tints the platform Switch: its thumb through the holder and its track from a fixed color state
 * list resource.
 */
package app.theme.inflater.tint;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.theme.ActivityHolder;
import app.theme.ThemeAttrs;

/**
 * Tint switch views
 */
@TargetApi(Build.VERSION_CODES.M)
public class SwitchTinter extends ViewTinter<Switch> {

    @NonNull
    @Override
    protected Class<Switch> viewClass() {
        return Switch.class;
    }

    @Override
    public void applyTint(@NonNull Switch view, @Nullable AttributeSet attributeSet, @NonNull ActivityHolder settings) {
        // getThumbDrawable exists from Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.tintDrawable(view.getThumbDrawable());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setTrackTintList needs Marshmallow, and the track color comes from
            // ThemeAttrs.switchTrackTint rather than the holder, so it does not follow the accent.
            view.setTrackTintList(ContextCompat.getColorStateList(view.getContext(), ThemeAttrs.switchTrackTint));
        }
    }
}

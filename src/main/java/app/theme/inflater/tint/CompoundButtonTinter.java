/*
 * Retints check boxes, radio buttons and other CompoundButton views: the button tint list is
 * rebuilt through the holder, and a ripple background gets a state list color. Because
 * CompoundButton extends TextView, TextViewTinter matches these views too, and ViewProcessor's
 * HashSet gives no fixed order between them.
 */
package app.theme.inflater.tint;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.theme.ActivityHolder;
import app.theme.ThemeAttrs;

/**
 * Tint compound buttons
 */
@RequiresApi(Build.VERSION_CODES.M)
public class CompoundButtonTinter extends ViewTinter<CompoundButton> {

    @NonNull
    @Override
    protected Class<CompoundButton> viewClass() {
        return CompoundButton.class;
    }

    @SuppressLint("PrivateResource")
    @Override
    public void applyTint(@NonNull CompoundButton view, @Nullable AttributeSet attributeSet,
                          @NonNull ActivityHolder settings) {
        // An existing tint list is retinted; with none, the ThemeAttrs.buttonTint color state list
        // is the starting point.
        if (view.getButtonTintList() != null) {
            view.setButtonTintList(settings.tintColorStateList(view.getButtonTintList()));
        } else {
            view.setButtonTintList(settings.tintColorStateList(view.getContext()
                    .getColorStateList(ThemeAttrs.buttonTint)));
        }

        if (view.getBackground() instanceof RippleDrawable) {
            RippleDrawable background = (RippleDrawable) view.getBackground();
            int checkColor = ContextCompat.getColor(
                    view.getContext(), settings.isDark() ?
                            ThemeAttrs.rippleDark :
                            ThemeAttrs.rippleLight
            );

            int backgroundColor = ActivityHolder.adjustAlpha(settings.getAccentColor(), 0.4f);

            // ColorStateList picks the first matching row, and a negative attribute means that
            // state must be absent: an idle button gets the light or dark ripple color, while an
            // activated or checked one gets the accent passed through adjustAlpha with 0.4f.
            background.setColor(new ColorStateList(new int[][] {
                    new int[] { -android.R.attr.state_activated, -android.R.attr.state_checked },
                    new int[] { android.R.attr.state_activated },
                    new int[] { android.R.attr.state_checked },
            }, new int[] {
                    checkColor,
                    backgroundColor,
                    backgroundColor
            }));
        }
    }
}

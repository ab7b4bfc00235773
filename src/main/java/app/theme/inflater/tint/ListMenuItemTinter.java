/*
 * Gives appcompat menu item rows a menu background color chosen by the holder's dark flag, while
 * keeping the theme's selectable item background as touch feedback.
 */
package app.theme.inflater.tint;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.theme.ActivityHolder;
import app.theme.ThemeAttrs;

/**
 * Tint menu item views
 */
public class ListMenuItemTinter extends ViewTinter<ListMenuItemView> {

    @NonNull
    @Override
    protected Class<ListMenuItemView> viewClass() {
        return ListMenuItemView.class;
    }

    @Override
    public void applyTint(@NonNull final ListMenuItemView view, @Nullable AttributeSet attributeSet, @NonNull final ActivityHolder settings) {
        // The background is set after a short delay
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The color is read inside the delayed runnable, so it reflects isDark when the
                // runnable runs, not at inflation.
                int background = settings.isDark() ? ContextCompat.getColor(view.getContext(), ThemeAttrs.menuBackgroundDark) :
                        ContextCompat.getColor(view.getContext(), ThemeAttrs.menuBackgroundLight);

                // Below Jelly Bean nothing is changed, since View.setBackground needs that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        TypedValue outValue = new TypedValue();
                        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        Drawable selector = ResourcesCompat.getDrawable(view.getResources(),
                                outValue.resourceId, view.getContext().getTheme());

                        // setForeground exists on View only from Marshmallow, so there the
                        // selector sits above the color as foreground; older levels put the same
                        // two layers into one LayerDrawable, color at the bottom.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            view.setBackgroundColor(background);
                            view.setForeground(selector);
                        } else {
                            Drawable[] drawables = new Drawable[] {
                                    new ColorDrawable(background),
                                    selector
                            };

                            LayerDrawable layerDrawable = new LayerDrawable(drawables);
                            view.setBackground(layerDrawable);
                        }
                    } catch (Exception e) {
                        // If resolving or loading the selector fails, the row still gets the plain
                        // color, without touch feedback.
                        view.setBackgroundColor(background);
                    }
                }
            }
        }, 100);
    }
}

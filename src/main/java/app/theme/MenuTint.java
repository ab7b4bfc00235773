/*
 * Tints each icon of a menu, and the overflow icon of a Toolbar used as the activity's action bar,
 * with one colour through an SRC_IN filter. The Builder only carries the menu and colour to the
 * package-private constructor. apply walks the items present at the call, so items added later
 * stay untinted.
 */
package app.theme;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Tints a menu's icons, and the overflow icon of the activity's action bar, in one colour.
 */
public class MenuTint {

    private final Menu menu;
    private final int color;

    MenuTint(Menu menu, int color) {
        this.menu = menu;
        this.color = color;
    }

    public void apply(Activity activity) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives this icon its own state, so the filter is not shared with other
                // drawables loaded from the same resource.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // The bar is looked up by AppCompat's id; a null view, a view that is no Toolbar, or a bar
        // without an overflow icon is skipped.
        if (bar instanceof Toolbar && ((Toolbar) bar).getOverflowIcon() != null) {
            ((Toolbar) bar).getOverflowIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static class Builder {
        private final Menu menu;
        private final int color;

        Builder(Menu menu, int color) {
            this.menu = menu;
            this.color = color;
        }

        public MenuTint build() {
            return new MenuTint(menu, color);
        }
    }
}

/*
 * Resources built from a base's assets, display metrics and configuration. getColor(int, Theme)
 * answers six theme colour ids from ActivityHolder and passes every other id to the normal lookup.
 */
package app.core.res;

import android.content.res.Resources;

import app.res.ids.ColorIds;
import app.theme.ActivityHolder;

/**
 * The application's resources, answering the theme colour ids with ActivityHolder's current
 * colours instead of the defaults.
 */
public class ResourcesWrapper extends Resources {

    private final ActivityHolder holder;

    public ResourcesWrapper(ActivityHolder holder, Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.holder = holder;
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        if (id == ColorIds.primary) return holder.getPrimaryColor();
        if (id == ColorIds.primaryDark) return holder.getPrimaryDarkColor();
        if (id == ColorIds.accent) return holder.getAccentColor();
        if (id == ColorIds.background) return holder.getBackgroundColor();
        if (id == ColorIds.ripple) return holder.getRippleColor();
        if (id == ColorIds.divider) return holder.getDividerColor();
        return super.getColor(id, theme);
    }
}

/*
 * Names the raw themes JSON resource.
 */
package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * Raw JSON resources.
 */
public final class RawIds {
    public static final int themes = R.raw.themes;
}

package app.res.ids;

import com.valdaza.busybox.installer.R;

/**
 * The raw JSON list of OpenSourceLibrariesActivity.
 */
public final class IntegerIds {
    public static final int openSourceJson = R.raw.open_source_libraries;
}

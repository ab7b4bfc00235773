package app.res;

import com.valdaza.busybox.installer.R;

/**
 * String ids of the themed screens.
 */
public final class StringIds {
    public static final int theme = R.string.theme;
    public static final int about = R.string.about;
    public static final int support = R.string.support;
    public static final int drawer_open = R.string.drawer_open;
    public static final int drawer_close = R.string.drawer_close;
    public static final int COPYRIGHT = R.string.copyright_summary;
    public static final int copyright = R.string.copyright;
    public static final int alpha = R.string.website_url;
    public static final int beta = R.string.privacy_policy_url;
    public static final int gamma = R.string.terms_of_service_url;
    public static final int delta = R.string.support_url;
    public static final int epsilon = R.string.support_email;
}

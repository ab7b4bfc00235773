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
    /**
     * The links and the address are resources, so they change in res without changing code.
     */
    public static final int websiteUrl = R.string.website_url;
    public static final int privacyPolicyUrl = R.string.privacy_policy_url;
    public static final int termsOfServiceUrl = R.string.terms_of_service_url;
    public static final int supportUrl = R.string.support_url;
    public static final int supportEmail = R.string.support_email;
    public static final int settings = R.string.settings;
    public static final int errorOpeningFile = R.string.error_opening_file;
    public static final int retry = R.string.retry;
    public static final int permissionDenied = R.string.permission_denied;
}

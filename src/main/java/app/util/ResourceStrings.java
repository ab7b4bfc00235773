/*
 * Reads string resources such as the website, privacy policy, terms and support URLs and the
 * support email. Each call goes through the application context, so the results follow the current
 * locale and configuration.
 */
package app.util;

import app.core2.AppContext;
import app.res.StringIds;

public class ResourceStrings {

    public static String getWebsiteUrl() {
        return AppContext.getApplication().getString(StringIds.websiteUrl);
    }

    public static String getPrivacyPolicyUrl() {
        return AppContext.getApplication().getString(StringIds.privacyPolicyUrl);
    }

    public static String getTermsOfServiceUrl() {
        return AppContext.getApplication().getString(StringIds.termsOfServiceUrl);
    }

    public static String getSupportUrl() {
        return AppContext.getApplication().getString(StringIds.supportUrl);
    }

    public static String getSupportEmail() {
        return AppContext.getApplication().getString(StringIds.supportEmail);
    }

}

package app.util;

import app.core2.AppContext;
import app.res.StringIds;

/**
 * Each getter reads through the application context at call time, so it follows the current
 * locale. Nothing is cached.
 */
public class ResourceStrings {

    public static String getWebsiteUrl() {
        return AppContext.getApplication().getString(StringIds.alpha);
    }

    public static String getPrivacyPolicyUrl() {
        return AppContext.getApplication().getString(StringIds.beta);
    }

    public static String getTermsOfServiceUrl() {
        return AppContext.getApplication().getString(StringIds.gamma);
    }

    public static String getSupportUrl() {
        return AppContext.getApplication().getString(StringIds.delta);
    }

    public static String getSupportEmail() {
        return AppContext.getApplication().getString(StringIds.epsilon);
    }

}

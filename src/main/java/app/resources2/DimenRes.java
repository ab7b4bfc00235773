/*
 * Gathers dimension resource ids from the distribution R class into camel-case constants for
 * action buttons, navigation controls, the https icon, progress bars, the URL bar and title, and
 * the web view container. Each field holds a resource id, not a size, so it must still be resolved
 * through the app's Resources to get a pixel value.
 */
package app.resources2;

import com.snap.adkit.distribution.R;

public final class DimenRes {
    public static final int actionButtonMarginRight = R.dimen.action_button_margin_right;
    public static final int actionButtonPaddingLeft = R.dimen.action_button_padding_left;
    public static final int arrowMarginTop = R.dimen.arrow_margin_top;
    /**
     * Height and bottom margin of the bottom navigation control.
     */
    public static final int bottomNavigationControlBottomMargin = R.dimen.bottom_navigation_control_bottom_margin;
    public static final int bottomNavigationControlHeight = R.dimen.bottom_navigation_control_height;

    public static final int buttonMarginTop = R.dimen.button_margin_top;
    public static final int exitArrowWidth = R.dimen.exit_arrow_width;
    public static final int exitButtonWidth = R.dimen.exit_button_width;
    public static final int faviconSize = R.dimen.favicon_size;
    /**
     * The https icon group: divider height and width plus the icon's own size.
     */
    public static final int httpsIconDividerHeight = R.dimen.https_icon_divider_height;
    public static final int httpsIconDividerWidth = R.dimen.https_icon_divider_width;
    public static final int httpsIconSize = R.dimen.https_icon_size;
    public static final int navigationBackButtonMarginLeft = R.dimen.navigation_back_button_margin_left;
    public static final int navigationButtonSize = R.dimen.navigation_button_size;
    public static final int navigationForwardButtonMarginLeft = R.dimen.navigation_forward_button_margin_left;
    public static final int progressBarHeight = R.dimen.progress_bar_height;
    /**
     * A second progress bar height, kept separate from progressBarHeight; the caller chooses which
     * one applies.
     */
    public static final int progressBarTreatment1Height = R.dimen.progress_bar_treatment1_height;
    public static final int titleTextMaxWidth = R.dimen.title_text_max_width;
    public static final int urlBarTitleHeight = R.dimen.url_bar_title_height;
    public static final int urlBarTitleY = R.dimen.url_bar_title_y;
    public static final int urlBarUrlHeight = R.dimen.url_bar_url_height;

    public static final int urlTextLeftMargin = R.dimen.url_text_left_margin;
    public static final int urlTitle = R.dimen.url_title;

    /**
     * Two top margins for the URL title exist side by side, and the caller picks which one to use.
     */
    public static final int urlTitleTopMargin = R.dimen.url_title_top_margin;
    public static final int urlTitleTopNewMargin = R.dimen.url_title_top_new_margin;

    public static final int webActionButtonSize = R.dimen.web_action_button_size;
    /**
     * Three URL bar heights (plain, new and V2) are exported, and each maps to its own dimen
     * resource.
     */
    public static final int webPageUrlBarHeight = R.dimen.web_page_url_bar_height;
    public static final int webPageUrlBarNewHeight = R.dimen.web_page_url_bar_new_height;
    public static final int webPageUrlBarV2Height = R.dimen.web_page_url_bar_v2_height;
    public static final int webUrlTextMaxWidth = R.dimen.web_url_text_max_width;
    public static final int webViewContainerRoundedCornerRadius = R.dimen.web_view_container_rounded_corner_radius;

}

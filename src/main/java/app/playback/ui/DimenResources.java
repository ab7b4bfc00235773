/*
 * Exposes dimension resource ids from the distribution's generated R class as static int fields,
 * grouped by use: alert dialog buttons, the chrome header, default gaps, the loading and error
 * screen, and default text size. Each field holds an id, not a pixel size.
 */
package app.playback.ui;

import com.snap.adkit.distribution.R;

/**
 * Dimension resource ids of the ad kit distribution.
 */
public final class DimenResources {
    /**
     * Holds an id; resolve it through Android resources, for example as a pixel size, before using
     * it as a measurement.
     */
    public final static int alertDialogButtonHeight = R.dimen.alert_dialog_button_height;

    public final static int alertDialogButtonMinWidth = R.dimen.alert_dialog_button_min_width;

    public final static int chromeGapBetweenIconAndTitle = R.dimen.chrome_gap_between_icon_and_title;

    public final static int chromeGapBetweenTitleAndSubtitle = R.dimen.chrome_gap_between_title_and_subtitle;

    public final static int chromeIconCircleBorderWidth = R.dimen.chrome_icon_circle_border_width;

    public final static int chromeIconSize = R.dimen.chrome_icon_size;

    public final static int chromeLeftMargin = R.dimen.chrome_left_margin;

    public final static int chromeSubtitleTextSize = R.dimen.chrome_subtitle_text_size;

    public final static int chromeTitleTextSize = R.dimen.chrome_title_text_size;

    public final static int chromeTopMargin = R.dimen.chrome_top_margin;

    /**
     * defaultGap, defaultGap2x and defaultGap3x are three separate ids; nothing here computes one
     * from another, so any multiple comes from the resource definitions.
     */
    public final static int defaultGap = R.dimen.default_gap;

    public final static int defaultGap2x = R.dimen.default_gap_2x;

    public final static int defaultGap3x = R.dimen.default_gap_3x;

    /**
     * The text-size ids are dimension resources like the others; their unit is fixed by the
     * resource definition, not by this class.
     */
    public final static int loadingScreenErrorButtonTextSize = R.dimen.loading_screen_error_button_text_size;

    public final static int loadingScreenErrorHeaderTextSize = R.dimen.loading_screen_error_header_text_size;

    public final static int loadingScreenErrorSubTextSize = R.dimen.loading_screen_error_sub_text_size;

    public final static int loadingScreenHorizontalPadding = R.dimen.loading_screen_horizontal_padding;

    public final static int loadingSpinnerSize = R.dimen.loading_spinner_size;

    public final static int textSizeDefault = R.dimen.text_size_default;
}

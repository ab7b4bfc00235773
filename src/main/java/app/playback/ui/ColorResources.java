/*
 * Exposes color resource ids from the distribution's generated R class as static int fields. Each
 * field holds an id, not a color value.
 */
package app.playback.ui;

import com.snap.adkit.distribution.R;

/**
 * Color resource ids of the ad kit distribution.
 */
public final class ColorResources {
    public final static int black = R.color.black;

    /**
     * Holds a resource id only; look it up through Android resources to get the actual color
     * before drawing with it.
     */
    public final static int blackFiftyOpacity = R.color.black_fifty_opacity;

    public final static int blackSeventyFiveOpacity = R.color.black_seventy_five_opacity;

    public final static int chromeViewIconCircleBorderColor = R.color.chrome_view_icon_circle_border_color;

    public final static int chromeViewSubtitleTextColor = R.color.chrome_view_subtitle_text_color;

    public final static int chromeViewTitleTextColor = R.color.chrome_view_title_text_color;

    public final static int lightCharcoal = R.color.light_charcoal;

    public final static int white = R.color.white;

    public final static int whiteSeventyOpacity = R.color.white_seventy_opacity;
}

/*
 * Exposes view id resources from the distribution's generated R class as static int fields, for
 * finding views inside the chrome, loading-error and video layouts.
 */
package app.playback.ui;

import com.snap.adkit.distribution.R;

/**
 * View id resources of the ad kit distribution.
 */
public final class ViewIdResources {
    public final static int chromeIcon = R.id.chrome_icon;

    public final static int chromeSubtitle = R.id.chrome_subtitle;

    public final static int chromeTitle = R.id.chrome_title;

    public final static int chromeTitleContainer = R.id.chrome_title_container;

    public final static int errorLayout = R.id.error_layout;

    public final static int firstFrameView = R.id.first_frame_view;

    /**
     * This is an id distinct from chromeIcon; the two point to different R.id entries, so a lookup
     * with one will not find the other's view.
     */
    public final static int icon = R.id.icon;

    public final static int loadingErrorButton = R.id.loading_error_button;

    public final static int loadingErrorSubtext = R.id.loading_error_subtext;

    public final static int loadingErrorText = R.id.loading_error_text;

    public final static int videoContainer = R.id.video_container;
}

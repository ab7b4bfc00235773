package app.playback.ui;

import com.snap.adkit.distribution.R;

/**
 * Layout resource ids of the ad kit distribution.
 */
public final class LayoutResources {

    /**
     * These are layout ids; they are never view ids.
     */
    public final static int chromeViewLayout = R.layout.chrome_view_layout;

    public final static int retryError = R.layout.retry_error;

    public final static int videoViewLayout = R.layout.video_view_layout;
}

package app.playback.ui.events;

/**
 * Receives page, media state and media error events of the playback.
 */
public interface PlaybackListener extends PageChangeListener, MediaStateListener,
                                          MediaErrorListener {
    /**
     * Called when the user has viewed all pages in a playback.
     */
    void onPlaylistCompleted();

    /**
     * Used to signal that the player should be closed.
     */
    void onRequestClosePlayer();

    /**
     * The interface declares no default methods, so implementations must still provide every
     * callback, even after applyDefaults.
     */
    final class PlaybackListenerDefaults {
        public static void applyDefaults(PlaybackListener playbackListener) {
            // No-op
        }
    }
}

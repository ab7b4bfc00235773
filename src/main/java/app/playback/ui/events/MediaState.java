package app.playback.ui.events;

/**
 * States that the media of the current page can be in.
 */
public enum MediaState {
    /**
     * These states reach MediaStateListener and every PageChangeListener callback.
     */
    UNPREPARED,
    PREPARING,
    ERROR,
    READY,
    PLAYING,
    COMPLETED
}

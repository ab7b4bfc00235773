package app.playback.ui.events;

/**
 * Possible navigation actions of the player.
 */
public enum NavigationAction {
    /** Navigates to the next page. */
    NAVIGATE_TO_NEXT,

    /** Navigates to the previous page. */
    NAVIGATE_TO_PREVIOUS,

    /** Requests to close the player. */
    CLOSE_PLAYER,

    RESTART_SNAP,

    /**
     * NONE stands for no action, so callers need not pass null.
     */
    NONE,
}

/*
 * Lists the user or automatic actions reported with page changes.
 */
package app.playback.ui.events;

public enum PlaybackTrigger {
    AUTO_ADVANCE,
    PLAYER_OPEN,
    PLAYER_CLOSE,
    TAP_LEFT,
    TAP_RIGHT,
    SWIPE_DOWN
}

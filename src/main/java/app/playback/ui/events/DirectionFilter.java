package app.playback.ui.events;

import app.playback.ui.paging.PageDirection;

/**
 * Specifies whether a page navigation in a direction is allowed to proceed.
 */
public interface DirectionFilter {
    /**
     * Determines whether the user can move in {@code direction}.
     *
     * @param direction direction to move in
     * @return true if navigation can move in the direction, false otherwise.
     */
    boolean allows(PageDirection direction);
}

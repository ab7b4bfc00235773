/*
 * Gives the two directions in which a page source can step.
 */
package app.playback.ui.paging;

public enum PageDirection {
    NEXT,
    PREVIOUS
}

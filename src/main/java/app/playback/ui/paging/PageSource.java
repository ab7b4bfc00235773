package app.playback.ui.paging;

/**
 * Interface for determining the order in which requested {@link PlaybackPage} objects are returned.
 */
public interface PageSource {
    /**
     * Returns the first page for initial loading.
     *
     * @return first page for initial loading of the view.
     */
    PlaybackPage getFirstPage();

    /**
     * Returns the page next to reference in direction, or null when there is none;
     * SkippingPageSource stops on that null.
     */
    PlaybackPage getPageInDirection(PlaybackPage reference, PageDirection direction);
}

package app.playback.ui.events;

import app.playback.ui.paging.PageDirection;
import app.playback.ui.paging.PlaybackPage;

/**
 * Listener for page visibility changes.
 */
public interface PageChangeListener {
    /**
     * Called when {@code currentPage} starts to show on the screen.
     *
     * @param currentPage new page in viewport.
     * @param info information on how the user has reached this page
     * @param state new page's state of playback
     */
    void onPageVisible(
            PlaybackPage currentPage,
            PlaybackTrigger info,
            MediaState state
    );

    /**
     * Called when {@code previousPage} stops being shown on the screen.
     *
     * @param previousPage page no longer visible on screen.
     * @param trigger type of action which triggered the page to end
     * @param state page's state of playback
     */
    void onPageHidden(
            PlaybackPage previousPage,
            PlaybackTrigger trigger,
            MediaState state
    );

    /**
     * Called when the view changes from {@code previousPage} to {@code currentPage}.
     *
     * @param previousPage {@link PlaybackPage} at current view.
     * @param currentPage {@link PlaybackPage} to scroll to in the direction of {@code direction}.
     * @param trigger type of action which triggered the change
     * @param direction direction which the user is moving
     * @param state page's state of playback
     * @param progressMs position in milliseconds
     */
    void onPageChanging(
            PlaybackPage previousPage,
            PlaybackPage currentPage,
            PlaybackTrigger trigger,
            PageDirection direction,
            MediaState state,
            long progressMs
    );
}

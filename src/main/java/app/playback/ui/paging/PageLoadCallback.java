package app.playback.ui.paging;

/**
 * Called when the content of a page has loaded or an error occurs.
 */
public interface PageLoadCallback {
    /**
     * Called when the content has been loaded.
     */
    void onLoaded();

    /**
     * Called when the content cannot be loaded.
     *
     * @param e captured error as a result of attempting to load the content.
     */
    void onError(Exception e);
}

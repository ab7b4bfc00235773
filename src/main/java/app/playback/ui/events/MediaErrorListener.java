package app.playback.ui.events;

/**
 * Listener for media errors.
 */
public interface MediaErrorListener {
    /**
     * Called when an error occurs while trying to display the media content.
     *
     * @param mediaId id representing this media content
     * @param throwable exception causing the error
     */
    void onMediaError(String mediaId, Throwable throwable);
}

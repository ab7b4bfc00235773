package app.playback.ui.events;

/**
 * Listener for media state changes.
 */
public interface MediaStateListener {
    /**
     * Called when a media object changes state.
     *
     * @param mediaId id representing this media content
     * @param state current state of the media content
     */
    void onMediaStateUpdate(String mediaId, MediaState state);
}

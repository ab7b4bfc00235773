package app.playback.ui.events;

/**
 * Observer that can be set on a {@link PlaybackConfig}.
 */
public interface PlaybackObserver {
}

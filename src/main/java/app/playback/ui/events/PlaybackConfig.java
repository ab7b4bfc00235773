/*
 * Holds the playback settings: scale type, start muted, show controls and keep screen on, which
 * are fixed at construction. Only the started flag and an optional observer can change afterwards.
 * A second constructor takes a bit mask and replaces chosen arguments with built-in defaults
 * before delegating to the first.
 */
package app.playback.ui.events;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Configuration of the playback.
 */
public final class PlaybackConfig {
    public enum ScaleType {
        DEFAULT,
        CENTER_CROP
    }

    public final ScaleType scaleType;
    public final boolean startMuted;
    public final boolean showControls;
    public final boolean keepScreenOn;
    /**
     * Stays null until setObserver is called, so readers must handle a missing observer.
     */
    public PlaybackObserver observer;
    /**
     * Unlike the other settings, this flag is not final.
     */
    public boolean started;

    /**
     * Note the argument order: started comes third, before showControls and keepScreenOn, so
     * positional calls must follow it.
     */
    public PlaybackConfig(
            ScaleType scaleType,
            boolean startMuted,
            boolean started,
            boolean showControls,
            boolean keepScreenOn
    ) {
        this.scaleType = scaleType;
        this.startMuted = startMuted;
        this.showControls = showControls;
        this.keepScreenOn = keepScreenOn;
        this.started = started;
    }

    /**
     * Uses default values for the arguments whose bits are set in {@code defaultsMask}.
     */
    public PlaybackConfig(
            ScaleType scaleType,
            boolean startMuted,
            boolean started,
            boolean showControls,
            boolean keepScreenOn,
            int defaultsMask,
            DefaultConstructorMarker marker
    ) {
        // Bits 1, 2, 4, 8 and 0x10 select defaults DEFAULT, true, false, true and false for the
        // five arguments in order. Example: mask 6 forces startMuted true and started false and
        // keeps the passed scaleType, showControls and keepScreenOn. The marker is never read.
        this(
                (defaultsMask & 1) != 0 ? ScaleType.DEFAULT : scaleType,
                (defaultsMask & 2) != 0 ? true : startMuted,
                (defaultsMask & 4) != 0 ? false : started,
                (defaultsMask & 8) == 0 ? showControls : true,
                (defaultsMask & 0x10) == 0 ? keepScreenOn : false
        );
    }

    public boolean isShowControls() {
        return showControls;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isStartMuted() {
        return startMuted;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public boolean isStarted() {
        return started;
    }

    public void setObserver(PlaybackObserver observer) {
        this.observer = observer;
    }
}

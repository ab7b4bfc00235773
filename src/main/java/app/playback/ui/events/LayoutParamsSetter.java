package app.playback.ui.events;

import android.view.ViewGroup;

/**
 * Applies layout parameters to a view.
 */
public interface LayoutParamsSetter {
    /**
     * Used to apply {@code layoutParams}.
     *
     * @param layoutParams layout parameters to set
     */
    void applyLayoutParams(ViewGroup.LayoutParams layoutParams);
}

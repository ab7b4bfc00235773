package app.playback.ui.paging;

import android.widget.ImageView;

/**
 * Interface for loading the images of the pages.
 */
public interface PageImageLoader {
    /**
     * Load the image for a {@code page} and call {@code onComplete} once done.
     *
     * @param page page whose image to load
     * @param onComplete callback on complete
     */
    void load(PlaybackPage page, PageLoadCallback onComplete);

    /**
     * Load the image for {@code page} into the {@code imageView} view.
     *
     * @param page page whose image to load
     * @param imageView image view to show the loaded image in
     * @param onComplete callback on complete
     */
    void loadInto(PlaybackPage page, ImageView imageView, PageLoadCallback onComplete);

    /**
     * Cancel image loading for this {@code imageView}.
     * @param imageView image view to cancel the image load for
     */
    void cancel(ImageView imageView);
}

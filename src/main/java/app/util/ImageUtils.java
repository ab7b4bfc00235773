package app.util;

import android.graphics.BitmapFactory;

/**
 * Sizes of image files.
 */
public class ImageUtils {

    /**
     * Returns {width, height} of the image at the path, read from its header only; {0, 0} when
     * it is no image that can be decoded.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}

/*
 * Holds one IconProvider and forwards icon requests to it, while getInstance returns a shared
 * manager backed by FileIconProvider.
 */
package app.icon;

import android.graphics.drawable.Drawable;

import com.jrummyapps.android.files.FileProxy;

public class IconManager {

    private IconProvider provider;

    public IconManager(IconProvider provider) {
        this.provider = provider;
    }

    public static IconManager getInstance() {
        return IconManagerHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    private static final class IconManagerHolder {
        static final IconManager INSTANCE = new IconManager(new FileIconProvider());
    }

    public Drawable getIcon(FileProxy file) {
        return getProvider().getIcon(file);
    }

    public IconProvider getProvider() {
        return provider;
    }
}

package android.app.wallpaper;

/**
 * Robolectric's wallpaper shadow names this SDK 36 class, which the SDK 35 android-all lacks;
 * without it WallpaperManager can't load in tests.
 */
public final class WallpaperDescription {
}

/*
 * Maps a file's type to a background color and an icon resource through two independent switches,
 * loads resources through the context from ContextUtil, and keeps a drawable cache for subclasses
 * to fill. A subclass builds getIcon by combining the two lookups, checking getCachedDrawable
 * first, and storing new drawables with cacheDrawable. Because the key holds both id and color,
 * two types share a cached drawable only when both values match, as SEVENZIP and ZIP do.
 */
package app.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import app.util.ContextUtil;

import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.FileType;

/**
 * Maps each file type to a color and an icon resource, and caches drawables by resource id and
 * background color.
 */
public abstract class BaseIconProvider implements IconProvider {

    /**
     * Keyed by drawable resource id and background color, so types that share an icon keep their
     * own color. HashMap is not synchronized, so all access must stay on one thread.
     */
    private final Map<Long, Drawable> drawableCache = new HashMap<>();

    /**
     * Puts the resource id in the high 32 bits and the color in the low 32 bits. The mask stops
     * sign extension: opaque colors are negative ints, so iconRes 0x7f080001 with color 0xffa4c639
     * gives key 0x7f080001ffa4c639. Without the mask, the widened color would set every high bit,
     * and all ids would collide for the same opaque color.
     */
    private static long cacheKey(@DrawableRes int iconRes, @ColorInt int color) {
        return ((long) iconRes << 32) | (color & 0xffffffffL);
    }

    @Nullable
    public Drawable getCachedDrawable(@DrawableRes int iconRes, @ColorInt int color) {
        // Returns null when no drawable is cached for this id and color.
        return drawableCache.get(cacheKey(iconRes, color));
    }

    public int getColorForFile(FileProxy file) {
        FileType type = file.getType();
        return getColorForType(type);
    }

    /**
     * Returns an opaque ARGB color for each type, and several types share one, as SOURCE and SHELL
     * do. Any type not listed gets the grey default, and a null type throws NullPointerException
     * at the switch.
     */
    public int getColorForType(FileType type) {
        switch (type) {
            case APK:
                return 0xffa4c639;
            case ARCHIVE:
                return 0xffa1887f;
            case AUDIO:
                return 0xfff44336;
            case BITMAP:
            case CAMERA:
            case VECTOR:
                return 0xff53a857;
            case SOURCE:
            case SHELL:
                return 0xff4183c4;
            case DATABASE:
                return 0xff00796b;
            case DOCUMENT:
                return 0xffffa000;
            case SYS:
                return 0xff34495e;
            case TEXT:
                return 0xff0788ff;
            case FONT:
                return 0xffafb42b;
            case JAR:
                return 0xff3e2723;
            case RAR:
                return 0xff795548;
            case TAR:
                return 0xff5d4037;
            case SEVENZIP:
            case ZIP:
                return 0xff2c3e50;
            case SPREADSHEET:
                return 0xff217346;
            case MSEXCEL:
                return 0xff008a00;
            case MSPOWERPOINT:
                return 0xffdb5a26;
            case MSWORD:
                return 0xff2a3281;
            case PDF:
                return 0xffea4c3a;
            case SVG:
            case WEB:
                return 0xff455a64;
            case VIDEO:
                return 0xffbb0000;
            case FOLDER:
                // The folder color is read from the current activity holder on every call, so a
                // changed accent color produces a new cache key instead of reusing the old folder
                // drawable.
                return ContextUtil.getCurrentActivityHolder().getAccentColor();
            default:
                return 0xff7f8c8d;
        }
    }

    /**
     * Drawables returned by ContextCompat.getDrawable can share constant state with others loaded
     * from the same id. A caller that tints one should mutate it first, as CircleIconDrawable
     * does.
     */
    protected Drawable loadDrawable(@DrawableRes int iconRes) {
        Context context = ContextUtil.getContext();
        return ContextCompat.getDrawable(context, iconRes);
    }

    @DrawableRes
    public int getIconResForFile(@NonNull FileProxy file) {
        FileType type = file.getType();
        return getIconResForType(type);
    }

    /**
     * Groups types more coarsely than getColorForType: JAR, RAR and TAR all get the archive icon
     * but keep their own colors. That is why the cache key needs the color as well as the id.
     */
    public int getIconResForType(@NonNull FileType type) {
        switch (type) {
            case APK:
                return FileIcons.APK;
            case ARCHIVE:
            case JAR:
            case RAR:
            case TAR:
            case SEVENZIP:
            case ZIP:
                return FileIcons.ARCHIVE;
            case AUDIO:
                return FileIcons.AUDIO;
            case BITMAP:
            case CAMERA:
            case VECTOR:
                return FileIcons.IMAGE;
            case DATABASE:
                return FileIcons.DATABASE;
            case SOURCE:
            case SHELL:
                return FileIcons.CODE;
            case DOCUMENT:
            case TEXT:
            case SYS:
                return FileIcons.DOCUMENT;
            case FONT:
                return FileIcons.FONT;
            case SPREADSHEET:
                return FileIcons.SPREADSHEET;
            case MSEXCEL:
                return FileIcons.EXCEL;
            case MSPOWERPOINT:
                return FileIcons.POWERPOINT;
            case MSWORD:
                return FileIcons.WORD;
            case PDF:
                return FileIcons.PDF;
            case SVG:
            case WEB:
                return FileIcons.WEB;
            case VIDEO:
                return FileIcons.VIDEO;
            case FOLDER:
                return FileIcons.FOLDER;
            default:
                return FileIcons.FILE;
        }
    }

    /**
     * Replaces any drawable already stored under this id and color.
     */
    public void cacheDrawable(@DrawableRes int iconRes, @ColorInt int color, Drawable drawable) {
        drawableCache.put(cacheKey(iconRes, color), drawable);
    }

}

/*
 * Maps a file's extension to a MIME type through Android's MimeTypeMap, then the JDK's
 * URLConnection name table, then a fallback; one shared instance is reached through getInstance.
 */
package app.util;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * MIME type of a file from its name's extension.
 */
public class MimeTypes {

    private static final MimeTypes instance = new MimeTypes();

    public static MimeTypes getInstance() {
        return instance;
    }

    /**
     * The type, or "application/octet-stream" when the extension is unknown.
     */
    public String getMimeType(@NonNull File file) {
        return getMimeType(file, "application/octet-stream");
    }

    public String getMimeType(@NonNull File file, String defaultType) {
        // Locale.ENGLISH keeps the lowercasing free of the device locale, where Turkish would turn
        // "I" into a dotless i.
        String extension = FileStreams.getExtension(file).toLowerCase(Locale.ENGLISH);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : defaultType;
    }
}

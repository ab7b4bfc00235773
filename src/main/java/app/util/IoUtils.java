/*
 * Close helpers that accept null and swallow any Throwable, plus copy helpers that pump an
 * InputStream into an OutputStream through a buffer until end of stream and count the bytes. copy
 * calls copyLong, which calls copyWithBuffer with an 8 KB buffer.
 */
package app.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns -1 when more than Integer.MAX_VALUE bytes were copied rather than letting the int
     * cast wrap. For example, 3 GB gives -1, while copyLong would return the true count.
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        long count = copyLong(in, out);
        if (count > 0x7fffffffL) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLong(InputStream in, OutputStream out) throws IOException {
        return copyWithBuffer(in, out, new byte[8192]);
    }

    /**
     * Neither stream is flushed or closed; the caller owns both. A read of 0 bytes just loops
     * again, and only -1 ends the copy.
     */
    public static long copyWithBuffer(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        long count = 0L;
        while (true) {
            int read;
            if (-1 == (read = in.read(buffer))) {
                return count;
            }
            out.write(buffer, 0, read);
            count += read;
        }
    }

}

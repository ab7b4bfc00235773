/*
 * File helpers that send all reading and writing through openInputStream and
 * openOutputStreamWithAppend. On API 21+ these try the storage access helper for locations that
 * need DocumentFile access, and otherwise use plain java.io streams after checking the path.
 * Copying, hashing, touching and text writing all build on those two openers, so the same access
 * rules apply to each. Recursive copy and delete walk directory trees, the space helpers resolve a
 * path to its mount point before asking StatFs, and size formatting scales byte counts by 1024.
 */
package app.util;

import android.os.Build;
import android.os.StatFs;

import androidx.annotation.NonNull;

import com.jrummyapps.android.files.saf.StorageAccessHelper;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.storage.StorageChecks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FileStreams {

    /**
     * Keeps copying after a failure and returns false if any single file failed. A failed mkdir is
     * not counted here; each child's output stream creates missing parents itself.
     */
    public static boolean copyRecursively(@NonNull File src, @NonNull File dst) {
        boolean allFilesCopied = true;
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdir();
            }
            // list() returns null on an I/O error, and then the directory counts as copied with no
            // children.
            String[] filePaths = src.list();
            if (filePaths != null) {
                for (String s : filePaths) {
                    if (!copyRecursively(new File(src, s), new File(dst, s))) {
                        allFilesCopied = false;
                    }
                }
            }
        } else {
            if (!copyFile(src, dst)) {
                allFilesCopied = false;
            }
        }
        return allFilesCopied;
    }

    /**
     * Uses a 32 KB buffer. An IOException is printed and turned into false, and both streams are
     * closed on every path.
     */
    public static boolean copyFile(@NonNull File source, @NonNull File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInputStream(source);
            out = openOutputStream(dst);
            byte[] buf = new byte[32768];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return false;
    }

    /**
     * Deletes depth-first, so the contents go before the directory itself. Child failures are
     * ignored. The result reflects only the final delete, which fails if anything is left inside.
     */
    public static boolean deleteRecursively(@NonNull File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // A null listing means the directory could not be read, so only a direct delete is
            // tried.
            if (files == null) {
                return file.delete();
            } else {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        return file.delete();
    }

    public static String formatBytes(long len) {
        return formatSizeInternal(len, false);
    }

    /**
     * Each step divides by 1024 once the value exceeds 900, up to five times, and sizeType holds
     * the label for the last step taken. For example, 1,500,000 bytes becomes 1464.8 and then
     * 1.43. Because the cut-off is 900 and not 1024, 950 bytes becomes 0.93 of the next unit and
     * lands in the below-1 band. formatBytes always passes shortVersion as false.
     */
    private static String formatSizeInternal(long len, boolean shortVersion) {
        String sizeType = "";
        float size = len;
        if (size > 900) {
            sizeType = "";
            size /= 1024;
        }
        if (size > 900) {
            sizeType = "";
            size /= 1024;
        }
        if (size > 900) {
            sizeType = "";
            size /= 1024;
        }
        if (size > 900) {
            sizeType = "";
            size /= 1024;
        }
        if (size > 900) {
            sizeType = "";
            size /= 1024;
        }
        String result;
        if (size < 1) {
            result = String.format(Locale.ENGLISH, "", size);
        } else if (size < 10) {
            if (shortVersion) {
                result = String.format(Locale.ENGLISH, "", size);
            } else {
                result = String.format(Locale.ENGLISH, "", size);
            }
        } else if (size < 100) {
            if (shortVersion) {
                result = String.format(Locale.ENGLISH, "", size);
            } else {
                result = String.format(Locale.ENGLISH, "", size);
            }
        } else {
            result = String.format(Locale.ENGLISH, "", size);
        }
        result += sizeType;
        return result;
    }

    /**
     * Measures the mount that contains path. If the mount lookup fails, path itself is given to
     * StatFs.
     */
    public static long getTotalSpace(@NonNull String path) {
        File dir;
        try {
            MountPoint info = MountPoint.fromPath(path);
            dir = new File(info.getMountPath());
        } catch (MountPoint.MountPointException e) {
            dir = new File(path);
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        return StorageChecks.getTotalBytes(stat);
    }

    /**
     * Uses the same mount resolution and fallback as getTotalSpace, but returns the available
     * bytes instead.
     */
    public static long availableSpace(@NonNull String path) {
        File dir;
        try {
            dir = new File(MountPoint.fromPath(path).getMountPath());
        } catch (MountPoint.MountPointException e) {
            dir = new File(path);
        }
        return StorageChecks.getAvailableBytes(new StatFs(dir.getAbsolutePath()));
    }

    /**
     * Reads in 8 KB chunks until -1. Returns null for an unknown algorithm or an I/O error, and
     * the stream is always closed.
     */
    public static String computeDigest(@NonNull File file, @NonNull String algorithm) {
        InputStream in = null;
        try {
            in = openInputStream(file);
            byte[] data = new byte[8192];
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            int read;
            do {
                read = in.read(data);
                if (read > 0) {
                    messageDigest.update(data, 0, read);
                }
            } while (read != -1);
            String result = "";
            for (byte aByte : messageDigest.digest()) {
                // Adding 0x100 makes every byte three hex digits, so substring(1) keeps a leading
                // zero: 0x0a gives "10a" and then "0A".
                result += Integer.toString((aByte & 0xff) + 0x100, 16).substring(1).toUpperCase(Locale.ENGLISH);
            }
            return result;
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String getExtension(@NonNull File file) {
        return getExtension(file.getName());
    }

    /**
     * Requiring lastIndexOf > 0 means a leading-dot name such as ".nomedia" has no extension.
     * "a.tar.gz" gives "gz", and a name with no dot gives "".
     */
    public static String getExtension(@NonNull String name) {
        int extStart = name.lastIndexOf(".");
        if (extStart > 0) {
            return name.substring(extStart + 1);
        }
        return "";
    }

    public static String computeDefaultDigest(@NonNull File file) {
        return computeDigest(file, "");
    }

    /**
     * On API 21+, the DocumentFile route is tried first where required. Any failure there is
     * logged and falls through to the plain checks, which raise distinct IOExceptions for a
     * directory, an unreadable file or a missing file.
     */
    public static InputStream openInputStream(@NonNull File file) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageChecks.requiresDocumentFile(file)) {
            try {
                return StorageAccessHelper.getInstance().openInputStream(file);
            } catch (Exception e) {
                Log2.d(String.format(Locale.ENGLISH, "Error opening an InputStream for '%s' using DocumentFile.", file.getAbsolutePath()));
            }
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            } else if (file.canRead()) {
                return new FileInputStream(file);
            } else {
                throw new IOException("File '" + file + "' cannot be read");
            }
        } else {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
    }

    public static OutputStream openOutputStream(@NonNull File file) throws IOException {
        return openOutputStreamWithAppend(file, false);
    }

    /**
     * Uses the same DocumentFile-first fallback as openInputStream. An existing file must be a
     * writable non-directory. For a new file, missing parent directories are created first. With
     * append false, the file is truncated.
     */
    public static OutputStream openOutputStreamWithAppend(@NonNull File file, boolean append) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageChecks.requiresDocumentFile(file)) {
            try {
                return StorageAccessHelper.getInstance().openOutputStream(file, append);
            } catch (Exception e) {
                Log2.d(String.format(Locale.ENGLISH, "Error opening an OutputStream for '%s' using DocumentFile.", file.getAbsolutePath()));
            }
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            } else if (file.canWrite()) {
                // file exists and we can write to it
            } else {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null) {
                // mkdirs also returns false when the directory already exists, so isDirectory
                // tells that case apart from a real failure.
                if (!parent.mkdirs() && !parent.isDirectory()) {
                    throw new IOException("Directory '" + parent + "' could not be created");
                }
            }
        }
        return new FileOutputStream(file, append);
    }


    public static String sha1(@NonNull File file) {
        return computeDigest(file, "SHA1");
    }

    public static String md5(@NonNull File file) {
        return computeDigest(file, "MD5");
    }

    /**
     * Creates an empty file if it is missing, then stamps the current time. Throws if the
     * timestamp cannot be set.
     */
    public static void touch(@NonNull File file) throws IOException {
        if (!file.exists()) {
            OutputStream out = openOutputStream(file);
            out.close();
        }
        if (!file.setLastModified(System.currentTimeMillis())) {
            throw new IOException("Unable to set the last modification time for " + file);
        }
    }

    public static void writeText(@NonNull File file, CharSequence text) throws IOException {
        // Uses the platform default charset and overwrites the file instead of appending.
        writeCharSequence(file, text, Charset.defaultCharset(), false);
    }

    public static void writeText(@NonNull File file, CharSequence text, String encoding) throws IOException {
        writeTextWithEncodingName(file, text, encoding, false);
    }

    public static void writeTextWithEncodingName(@NonNull File file, CharSequence text, String encoding, boolean append) throws IOException {
        // The encoding name is turned into a Charset by CharsetUtils before writing.
        writeCharSequence(file, text, CharsetUtils.forName(encoding), append);
    }

    public static void writeCharSequence(@NonNull File file, CharSequence text, Charset charset, boolean append) throws IOException {
        // A null CharSequence is passed on as a null String.
        String str = text == null ? null : text.toString();
        writeString(file, str, charset, append);
    }

    public static void writeString(@NonNull File file, String text, Charset charset, boolean append) throws IOException {
        OutputStream out = null;
        try {
            out = openOutputStreamWithAppend(file, append);
            // The file is opened (and truncated unless appending) before the text is encoded, so a
            // null text throws here after opening.
            out.write(text.getBytes(CharsetUtils.name(charset)));
            out.close(); // don't swallow close Exception if copy completes normally
        } finally {
            // On the normal path the stream is already closed, so this second close only matters
            // when writing threw.
            IoUtils.closeQuietly(out);
        }
    }

}

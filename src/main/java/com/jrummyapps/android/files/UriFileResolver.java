/*
 * Turns an Android Uri into a local File. resolveFile returns file Uris directly. Otherwise it
 * asks resolvePath for a real path, which it gets by parsing external-storage document ids,
 * querying the _data column of download and media providers, or mapping FileProvider path
 * prefixes. A real path is used only if the file exists and is readable, writable or a su binary
 * is present. Failing that, the content is streamed through a file descriptor into a copy under
 * the external cache directory, at a relative path from getDocumentPath, checked by
 * isWithinDirectory and reused on later calls.
 */
package com.jrummyapps.android.files;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import app.core2.AppContext;
import app.root.RootUtils;
import app.util.IoUtils;
import app.util.Log2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides several approaches to getting a File object given an Android content URI, which may or may not
 * correspond to a real file.
 */
public class UriFileResolver {


  /**
   * Builds the cache-relative path "authority/parent-dirs/name". For last segment
   * "primary:Download/a/b.pdf" and name "b.pdf" this gives
   * "com.android.externalstorage.documents/Download/a/b.pdf".
   */
  private static String getDocumentPath(DocumentFile documentFile) {

    final StringBuilder sb = new StringBuilder();
    final Uri uri = documentFile.getUri();
    if (uri != null) {

      final String authority = uri.getAuthority();
      if (authority != null) {
        sb.append(authority).append('/');
      }

      final String lastSegment = uri.getLastPathSegment();
      if (lastSegment != null) {
        // Captures the text after the last colon, or the whole segment when it has no colon.
        final Matcher m = Pattern.compile("[^:]*$").matcher(lastSegment);
        if (m.find()) {
          final String volume = m.group();
          if (!TextUtils.isEmpty(volume) && volume.contains("/")) {
            final String parent = new File(volume).getParent();
            // A top-level document has parent "/", which is skipped so no empty directory level is
            // added.
            if (parent != null && !parent.equals("/")) {
              sb.append(parent).append('/');
            }
          }
        }
      }

    }

    sb.append(documentFile.getName());
    return sb.toString();
  }

  /**
   * Compares canonical paths, so ".." segments or symlinks that lead outside dir are rejected. The
   * appended separator stops "/cache2/x" from counting as inside "/cache". A null dir means the
   * working directory.
   */
  private static boolean isWithinDirectory(@Nullable File dir, File file) throws IOException {
    String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
    if (!dirPath.endsWith(File.separator)) {
      dirPath += File.separator;
    }
    return file.getCanonicalPath().startsWith(dirPath);
  }

  private static void copyChannel(ReadableByteChannel in, WritableByteChannel out) throws IOException {
    // Fills the buffer, flips it to write, then compacts so any bytes the write left behind stay
    // ahead of the next read.
    ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);
    while (in.read(buffer) != -1) {
      ((Buffer) buffer).flip();
      out.write(buffer);
      buffer.compact();
    }

    ((Buffer) buffer).flip();

    while (buffer.hasRemaining()) {
      out.write(buffer);
    }
  }

  @Nullable
  private static String queryDataColumn(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
    Cursor cursor = null;
    String column = "_data";
    final String[] projection = {column};
    try {
      cursor = resolver.query(uri, projection, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        final int column_index = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(column_index);
      }
    } catch (SecurityException | IllegalArgumentException e) {
      // A provider without a _data column (most third-party ones) also gives null.
      Log2.e(e);
    } finally {
      IoUtils.closeQuietly(cursor);
    }
    return null;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static File getVolumeRootByUuid(String uuid) {
    try {
      StorageManager sm = (StorageManager) AppContext.getApplication().getSystemService(Context.STORAGE_SERVICE);

      Method getVolumeList = StorageManager.class.getDeclaredMethod("getVolumeList");
      if (!getVolumeList.isAccessible()) {
        getVolumeList.setAccessible(true);
      }
      Method getPathFile = StorageVolume.class.getDeclaredMethod("getPathFile");
      if (!getPathFile.isAccessible()) {
        getPathFile.setAccessible(true);
      }

      StorageVolume[] volumes = (StorageVolume[]) getVolumeList.invoke(sm);
      for (StorageVolume volume : volumes) {
        if (TextUtils.equals(uuid, volume.getUuid())) {
          return (File) getPathFile.invoke(volume);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @NonNull
  public static String getDocumentIdCompat(@NonNull Uri documentUri) {
    // From KitKat the platform parses the id. Before that, "/document/ID" and
    // "/tree/T/document/ID" are parsed by hand, and any other shape throws
    // IllegalArgumentException.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return DocumentsContract.getDocumentId(documentUri);
    }
    final List<String> paths = documentUri.getPathSegments();
    if (paths.size() >= 2 && "document".equals(paths.get(0))) {
      // Document URI: the ID is the second path segment
      return paths.get(1);
    } else if (paths.size() >= 4 && "tree".equals(paths.get(0)) && "document".equals(paths.get(2))) {
      // Tree URI Document ID
      return paths.get(3);
    } else {
      throw new IllegalArgumentException("Invalid URI: " + documentUri);
    }
  }


  /**
   * Get a local file for a URI. The real path is used where it can be resolved and accessed; otherwise the
   * content is copied into the external cache directory.
   *
   * @param uri The Uri to query.
   */
  @NonNull
  public static File getFile(Uri uri) throws IOException {
    return resolveFile(uri, true);
  }

  @NonNull
  public static File resolveFile(@NonNull Uri uri, boolean checkForPath) throws IOException {
    if (isFileUri(uri)) {
      return new File(uri.getPath());
    }
    if (checkForPath) {
      // Check the _data column
      String realPath = resolvePath(uri);
      if (realPath != null) {
        File realFile = new File(realPath);
        // Check if the file can be accessed
        boolean canAccess = realFile.exists() && (realFile.canRead() || realFile.canWrite() || RootUtils.hasSuBinary());
        if (canAccess) {
          return realFile;
        }
      }
    }
    // get an input channel to the document
    ParcelFileDescriptor pfd = AppContext.getApplication().getContentResolver().openFileDescriptor(uri, "r");
    if (pfd == null) {
      throw new IOException("Error opening file descriptor");
    }
    try {
    //noinspection ConstantConditions
    DocumentFile documentFile = DocumentFile.fromSingleUri(AppContext.getApplication(), uri);
    // copy the document into the external cache directory if it does not yet exist
    final File cacheDir = AppContext.getApplication().getExternalCacheDir();
    final File targetFile = new File(cacheDir, getDocumentPath(documentFile));
    // Rejects a document name that would place the copy outside the cache directory.
    if (!isWithinDirectory(cacheDir, targetFile)) {
      throw new IOException("Invalid document path");
    }
    // reuse a previously cached copy
    if (targetFile.exists()) {
      return targetFile;
    } else {
      if (!targetFile.getParentFile().isDirectory() && !targetFile.getParentFile().mkdirs()) {
        throw new IOException("Error creating parent directory");
      }
      if (!targetFile.createNewFile()) {
        throw new IOException("Error creating file");
      }
      // copy the document
      ReadableByteChannel in = Channels.newChannel(new FileInputStream(pfd.getFileDescriptor()));
      WritableByteChannel out = Channels.newChannel(new FileOutputStream(targetFile));
      // The partial file is deleted when copying fails, because an existing file is reused as-is
      // on the next call and a truncated copy would otherwise be served.
      boolean copied = false;
      try {
        copyChannel(in, out);
        // Closing out inside the try means a failure to flush the output also counts as a failed
        // copy.
        out.close();
        copied = true;
      } finally {
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(out);
        if (!copied) {
          //noinspection ResultOfMethodCallIgnored
          targetFile.delete();
        }
      }
      return targetFile;
    }
    } finally {
      IoUtils.closeQuietly(pfd);
    }
  }

  /**
   * Get a file path from a Uri. Will only work for document, content, and file Uris; not Uris from third-party providers where a
   * cache file must be created.
   */
  @Nullable
  @SuppressLint("NewApi")
  public static String resolvePath(Uri uri) {
    final String authority = uri.getAuthority();
    String selection = null;
    String[] selectionArgs = null;
    //noinspection ConstantConditions
    if (DocumentFile.isDocumentUri(AppContext.getApplication(), uri)) {

      if ("com.android.externalstorage.documents".equals(authority)) {
        // An id like "primary:Download/x.pdf" splits into ["primary", "Download/x.pdf"] and
        // resolves under the external storage directory. "UUID:path" ids use that volume's root
        // instead. Exactly two parts are required, so a path containing a colon yields null.
        final String[] split = getDocumentIdCompat(uri).split(":");
        if (split.length == 2) {
          File base;
          if (split[0].equals("primary")) {
            //noinspection deprecation
            base = Environment.getExternalStorageDirectory();
          } else {
            base = getVolumeRootByUuid(split[0]);
          }
          if (base != null) {
            return new File(base, split[1]).getAbsolutePath();
          }
        }
      } else if ("com.android.providers.downloads.documents".equals(authority)) {
        // get the content/path
        final String id = getDocumentIdCompat(uri);
        try {
          final long entryId = Long.parseLong(id.split(":")[0]);
          final Uri providerUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), entryId);
          return queryDataColumn(AppContext.getApplication().getContentResolver(), providerUri, selection, selectionArgs);
        } catch (NumberFormatException e) {
          // non-numeric file id, i.e. msf:30
          return null;
        }
      } else if ("com.android.providers.media.documents".equals(authority)) {
        // An id such as "image:57" selects the external images table and queries the row with _id
        // 57. Types other than image, video and audio give null.
        final String[] split = getDocumentIdCompat(uri).split(":");
        if (split.length >= 2) {
          Uri providerUri = null;
          final String type = split[0];
          if (type.equals("image")) {
            providerUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if (type.equals("video")) {
            providerUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if (type.equals("audio")) {
            providerUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          }
          if (providerUri == null) {
            return null;
          }
          selection = "_id=?";
          selectionArgs = new String[]{split[1]};
          return queryDataColumn(AppContext.getApplication().getContentResolver(), providerUri, selection, selectionArgs);
        }
      }

    } else if (isContentUri(uri)) {

      //noinspection deprecation
      if ("com.google.android.apps.photos.content".equals(authority)) {
        // This authority's last path segment is returned as the path as is, without an existence
        // check.
        return uri.getLastPathSegment();
      }

      String path = uri.getPath();
      if (path != null) {
        String[][] mapping;
        // Maps the URI's leading path segment to a directory. For example
        // "/external/Download/a.txt" becomes "<external storage>/Download/a.txt".
        if (FileProvider.AUTHORITY.equals(authority)) {
          mapping = new String[][]{
              {"/root", "/"},
              {"/external", Environment.getExternalStorageDirectory().getAbsolutePath()},
              {"/files", AppContext.getApplication().getFilesDir().getAbsolutePath()},
              {"/external-files", AppContext.getApplication().getExternalFilesDir("").getAbsolutePath()},
              {"/cache", AppContext.getApplication().getCacheDir().getAbsolutePath()},
              {"/external-cache", AppContext.getApplication().getExternalCacheDir().getAbsolutePath()}
          };
        } else {
          mapping = new String[][]{
              {"/root", "/"},
              {"/external", Environment.getExternalStorageDirectory().getAbsolutePath()},
          };
        }
        for (String[] map : mapping) {
          // Requiring the trailing "/" keeps "/external" from matching "/external-files/...", so
          // table order does not matter.
          if (path.startsWith(map[0] + "/")) {
            path = new File(map[1], path.substring(map[0].length())).getAbsolutePath();
            break;
          }
        }
        // A mapped path is used only if it exists; otherwise the provider is asked for its _data
        // column.
        if (new File(path).exists()) {
          return path;
        }
      }

      // Fall back to querying the _data column
      return queryDataColumn(AppContext.getApplication().getContentResolver(), uri, null, null);
    } else if (isFileUri(uri)) {
      // Return the direct path
      return uri.getPath();
    }

    // Reached for non-document Uris of other schemes and for document Uris whose authority or id
    // format is not handled above.
    return null;
  }

  public static boolean isContentUri(@Nullable Uri uri) {
    return uri != null && "content".equals(uri.getScheme());
  }

  public static boolean isFileUri(@Nullable Uri uri) {
    return uri != null && "file".equals(uri.getScheme());
  }

}

package com.jrummyapps.android.files;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import app.root.RootUtils;
import app.util.FileStreams;

import com.jrummyapps.android.files.saf.KitKatFileOps;
import com.jrummyapps.android.files.saf.StorageAccessHelper;
import com.jrummyapps.android.roottools.commands.UnixCommands;
import com.jrummyapps.android.storage.StorageChecks;

import java.io.File;
import java.io.IOException;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.KITKAT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

public class FileOperations {

  /**
   * Copy a file from one location to another.
   *
   * @param sourceFile File to be copied from
   * @param targetFile File to be copied to
   * @return true if the operation suceeded
   */
  public static boolean copy(File sourceFile, File targetFile) {
    return FileStreams.copyRecursively(sourceFile, targetFile);
  }

  /**
   * Delete a file regardless of the type using root or if supported via SAF.
   *
   * @param f what should be deleted. Must not be null!
   * @return true if file no longer exists, false otherwise
   */
  public static boolean delete(@NonNull File f) {
    // Directories are deleted recursively. A plain File is wrapped so its listing gets LocalFile's
    // root and system fallbacks.
    if (f.isDirectory()) {
      return deleteDirectory(f instanceof LocalFile ? (LocalFile) f : new LocalFile(f));
    } else {
      return deleteWithFallback(f);
    }
  }

  /**
   * Recursively delete a directory and its contents, using root or if supported via SAF.
   *
   * @param f what should be deleted. Must not be null!
   * @return true if the directory no longer exists, false otherwise
   */
  public static boolean deleteDirectory(@NonNull File f) {
    File[] children = f.listFiles();
    // An unlistable directory, or an empty one listed via root, goes straight to a direct delete.
    if (children == null) return deleteWithFallback(f);

    // Child results are ignored. Any child left behind makes the final directory delete fail, so
    // the result still reflects it.
    for (File child : children)
      if (child.isDirectory() && !isSymlink(child)) deleteDirectory(child);
      else deleteWithFallback(child);

    return deleteWithFallback(f);
  }

  public static boolean isSymlink(File file) {
    return (file instanceof LocalFile ? (LocalFile) file : new LocalFile(file)).isSymlink();
  }

  /**
   * Delete a file, and if that fails use root or if supported via SAF.
   *
   * @param f what should be deleted. Must not be null!
   * @return true if file no longer exists, false otherwise
   */
  public static boolean deleteWithFallback(@NonNull File f) {
    // Order: plain delete, then SAF (DocumentFile on Lollipop+, the legacy path on KitKat), then
    // root, then a final existence check.
    if (f.delete()) return true;

    if (StorageChecks.requiresSaf(f)) {
      if (SDK_INT >= LOLLIPOP) {
        // Existing SAF API
        DocumentFile file = StorageAccessHelper.getInstance().findDocumentFile(f);
        if (file != null && file.delete()) return true;

      } else if (SDK_INT == KITKAT) {
        // KitKat version
        if (KitKatFileOps.deleteLegacy(f)) return true;
      }
    }

    if (RootUtils.hasSuBinary()) {
      // The root command's result is not used. The existence check below decides the outcome.
      UnixCommands.deleteFile(f);
    }

    // Succeeds if the file is gone or a final delete works.
    return !f.exists() || f.delete();
  }

  /**
   * Creates a folder if not existing yet. If folder already exists, nothing is done.
   *
   * @param f the folder that should be created. Must not be null!
   * @return true if folder exists after the call, false otherwise
   */
  public static boolean ensureDirectory(@NonNull File f) {
    // An existing non-directory returns false and is left unchanged.
    if (f.exists()) return f.isDirectory();
    if (f.mkdirs()) return true;

    if (StorageChecks.requiresSaf(f)) {
      if (SDK_INT >= LOLLIPOP) {
        // Existing SAF API
        DocumentFile file = StorageAccessHelper.getInstance().getOrCreateDocumentFile(f);
        // Succeeds only if the resulting document is a directory.
        if (file != null && file.isDirectory()) return true;

      } else if (SDK_INT == KITKAT) {
        // KitKat version
        try {
          KitKatFileOps.makeDirectoriesLegacy(f);
          if (f.isDirectory()) return true;
        } catch (IOException ignored) {
          // Ignored
        }
      }
    }

    if (RootUtils.hasSuBinary() && UnixCommands.makeDirectories(f)) {
      if (StorageChecks.needsPermissionFix(f)) {
        // 0755 gives the owner rwx and everyone else r-x, applied only to paths that need it.
        UnixCommands.changeModeNonRecursive("0755", f);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Move a file, and if that fails use SAF, copy and delete, or root.
   *
   * @param sourceFile Object to be moved
   * @param targetFile Target object will be moved to
   * @return true if the file was moved
   */
  public static boolean move(@NonNull File sourceFile, @NonNull File targetFile) {
    // A plain rename is tried first. Each later step runs only if the ones before it failed.
    boolean renamed = sourceFile.renameTo(targetFile);
    if (renamed) {
      return true;
    }

    // On SAF storage, a move within the same parent becomes a DocumentFile rename, which takes the
    // bare name only. Across parents, it falls back to copy then delete. Because &&
    // short-circuits, the source is deleted only after a successful copy.
    if (SDK_INT >= LOLLIPOP && StorageChecks.requiresSaf(targetFile)) {
      if (TextUtils.equals(sourceFile.getParent(), targetFile.getParent())) {
        // Existing SAF API
        DocumentFile file = StorageAccessHelper.getInstance().findDocumentFile(sourceFile);
        if (file != null) {
          renamed = file.renameTo(targetFile.getName());
          if (renamed) {
            return true;
          }
        }
      } else {
        // rely on copy + delete
        renamed = copy(sourceFile, targetFile) && delete(sourceFile);
        if (renamed) {
          return true;
        }
      }

    } else if (sourceFile.exists()) {

      // rely on copy + delete
      renamed = copy(sourceFile, targetFile) && delete(sourceFile);
      if (renamed) {
        return true;
      }
    }

    // The root move is the last resort, and its result is returned. Without su, the result is
    // false.
    if (RootUtils.hasSuBinary()) {
      renamed = UnixCommands.moveFile(sourceFile, targetFile);
    }

    return renamed;
  }
}

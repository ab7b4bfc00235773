package lib.shared.app.util;

import android.content.pm.PackageInfo;

import app.core2.AppContext;
import app.error.IconException;

import java.io.File;

/**
 * Reads packages from APK files.
 */
public class PackageUtils {

  /**
   * Parses the APK with the given PackageManager flags. Its application's source paths point at
   * the file, so its label and icon can be loaded from it.
   *
   * @throws IconException when the file is no APK the package manager can parse.
   */
  public static PackageInfo getPackageInfo(File apk, int flags) throws IconException {
    String path = apk.getAbsolutePath();
    PackageInfo info = AppContext.getApplication().getPackageManager().getPackageArchiveInfo(path, flags);
    if (info == null) {
      throw new IconException("Could not parse the package " + path);
    }
    if (info.applicationInfo != null) {
      info.applicationInfo.sourceDir = path;
      info.applicationInfo.publicSourceDir = path;
    }
    return info;
  }
}

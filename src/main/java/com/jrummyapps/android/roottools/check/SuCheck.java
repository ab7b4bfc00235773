/*
 * Locates the su binary and judges whether it can run, caching one result per process via
 * getInstance. detect takes the first su found in SuPaths.PATHS and runs it with --version. When
 * that fails, it falls back to the file's execute bits. RootCheck reads versionOutput from the
 * cached instance to tell which app provides su.
 */
package com.jrummyapps.android.roottools.check;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.io.FilePermissions;
import com.jrummyapps.android.io.SuPaths;
import com.jrummyapps.android.roottools.shell.ShellResult;
import com.jrummyapps.android.roottools.shell.commands.ShellCommands;
import com.jrummyapps.android.roottools.files.AFile;
import com.jrummyapps.android.roottools.files.FilePermissionsHelper;

/**
 * Utility class for getting information about the 'su' binary.
 */
public class SuCheck implements Parcelable {

  // instance fields
  public final AFile suFile;
  public final FilePermissions permissions;
  public final boolean suExists;
  public final boolean suWorks;
  public final String versionOutput;

  // statics
  private static volatile SuCheck instance;

  public static SuCheck getInstance() {
    if (instance == null) {
      synchronized (SuCheck.class) {
        if (instance == null) {
          instance = detect();
        }
      }
    }
    return instance;
  }

  /**
   * When no path holds su, the loop leaves suFile on the last probed path, so it is reset to null.
   * Later steps then skip the version run and leave suWorks false and versionOutput null.
   */
  public static SuCheck detect() {
    AFile suFile = null;
    FilePermissions permissions = null;
    boolean suExists = false;
    for (String directoryPath : SuPaths.PATHS) {
      suFile = new AFile(directoryPath, "su");
      if (suFile.exists()) {
        suExists = true;
        permissions = suFile.getPermissions();
        break;
      }
    }
    if (!suExists) {
      suFile = null;
    }

    boolean suWorks = false;
    String versionOutput = null;
    if (suFile != null) {
      String command = String.format("%s --version", suFile.path);
      ShellResult suVersionResult = ShellCommands.run(new String[]{command});
      // A successful run with any output counts as working. The trimmed text is kept for
      // RootCheck's token parsing.
      if (suVersionResult.isSuccessful() && !TextUtils.isEmpty(suVersionResult.stdout)) {
        suWorks = true;
        versionOutput = suVersionResult.stdout.trim();
      } else if (permissions != null) {
        // check the execute bit of the permission class that applies
        switch (FilePermissionsHelper.getPermissionClass(permissions)) {
          // Indexes assume a ten-character mode such as -rwxr-x---, where 3, 6 and 9 are the
          // owner, group and other execute slots. Class 'a' with that mode reads '-', so suWorks
          // stays false. An unknown class also leaves it false.
          case 'u':
            suWorks = permissions.mode.charAt(3) != '-';
            break;
          case 'g':
            suWorks = permissions.mode.charAt(6) != '-';
            break;
          case 'a':
            suWorks = permissions.mode.charAt(9) != '-';
            break;
          default:
            break;
        }
      }
    }

    return new SuCheck(suFile, permissions, suExists, suWorks, versionOutput);
  }

  private SuCheck(AFile suFile, FilePermissions permissions, boolean suExists, boolean suWorks, String versionOutput) {
    this.suFile = suFile;
    this.permissions = permissions;
    this.suExists = suExists;
    this.suWorks = suWorks;
    this.versionOutput = versionOutput;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.suFile, 0);
    dest.writeParcelable(this.permissions, 0);
    dest.writeByte((byte) (this.suExists ? 1 : 0));
    dest.writeByte((byte) (this.suWorks ? 1 : 0));
    dest.writeString(this.versionOutput);
  }

  /**
   * Fields are read in the order writeToParcel writes them.
   */
  protected SuCheck(Parcel in) {
    this.suFile = in.readParcelable(AFile.class.getClassLoader());
    this.permissions = in.readParcelable(FilePermissions.class.getClassLoader());
    this.suExists = in.readByte() != 0;
    this.suWorks = in.readByte() != 0;
    this.versionOutput = in.readString();
  }

  public static final Parcelable.Creator CREATOR = new SuCheckCreator();
}

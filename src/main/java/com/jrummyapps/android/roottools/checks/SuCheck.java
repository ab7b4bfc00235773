/*
 * Finds the su binary and records its permissions, whether it exists and whether it can run, along
 * with the su version string, in an immutable Parcelable. getInstance probes once on first use and
 * caches the result, which RootCheck reads as well.
 */
package com.jrummyapps.android.roottools.checks;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.shell.Shell;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.StorageChecks;

import java.io.File;
import java.io.IOException;

public class SuCheck implements Parcelable {

  public static final Creator<SuCheck> CREATOR = new Creator<SuCheck>() {
    @Override
    public SuCheck createFromParcel(Parcel in) {
      return new SuCheck(in);
    }

    @Override
    public SuCheck[] newArray(int size) {
      return new SuCheck[size];
    }
  };

  @Nullable
  public final LocalFile binary;
  @Nullable
  public final FilePermission permission;
  @Nullable
  public final boolean exists;
  public final boolean executable;
  public final String versionOutput;

  /**
   * Reads fields in the same order writeToParcel writes them; changing one side alone shifts every
   * later field.
   */
  SuCheck(Parcel in) {
    binary = in.readParcelable(LocalFile.class.getClassLoader());
    permission = in.readParcelable(FilePermission.class.getClassLoader());
    exists = in.readByte() != 0;
    executable = in.readByte() != 0;
    versionOutput = in.readString();
  }

  private SuCheck(LocalFile binary, FilePermission permission, boolean exists, boolean executable, String versionOutput) {
    this.binary = binary;
    this.permission = permission;
    this.exists = exists;
    this.executable = executable;
    this.versionOutput = versionOutput;
  }

  public static SuCheck getInstance() {
    return SuCheckHolder.instance;
  }

  public static SuCheck probe() {
    boolean executable = false;
    try {
      final File baseFile = StorageChecks.findBinary("su");
      if (baseFile != null) {
        final LocalFile file = new LocalFile(baseFile);
        final String versionOutput = Shell.SU.getVersion(false);
        final FilePermission permission = FilePermission.fromPath(file.path);
        // Counts as executable when su reports a version, even if the file itself is not
        // executable for this app.
        executable = versionOutput != null || file.canExecute();
        return new SuCheck(file, permission, true, executable, versionOutput);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Reached when no su binary is found or the lookup throws IOException: exists and executable
    // are false and every reference field is null.
    return new SuCheck(null, null, false, false, null);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(binary, flags);
    dest.writeParcelable(permission, flags);
    dest.writeByte(exists ? (byte) 1 : (byte) 0);
    dest.writeByte(executable ? (byte) 1 : (byte) 0);
    dest.writeString(versionOutput);
  }

  private static final class SuCheckHolder {
    /**
     * Runs probe once, the first time getInstance is called.
     */
    private static final SuCheck instance = probe();
  }
}

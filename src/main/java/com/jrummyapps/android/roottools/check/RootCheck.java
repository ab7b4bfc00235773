/*
 * Gathers a one-time picture of root access on the device. It records whether shell commands run
 * as root, which root-management app is installed, the su binary state from SuCheck, and how long
 * detection took. getInstance caches the first result for the process, while detect can be called
 * again for a fresh one. The result is Parcelable, with the root app sent by enum ordinal.
 */
package com.jrummyapps.android.roottools.check;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.roottools.RootTools;
import com.jrummyapps.android.roottools.shell.ShellResult;
import com.jrummyapps.android.roottools.apps.RootApp;
import com.jrummyapps.android.roottools.shell.checks.SystemRootCheck;
import com.jrummyapps.android.roottools.shell.commands.Shell;

public class RootCheck implements Parcelable {

  private static volatile RootCheck instance;

  public final RootApp rootApp;
  public final SuCheck suCheck;
  public final boolean isRoot;
  public final String idOutput;
  public final boolean echoSucceeded;
  public final long startTime;
  public final long endTime;

  /**
   * Double-checked locking on the volatile field means detection, which runs shell commands,
   * happens at most once even under concurrent first calls.
   */
  public static RootCheck getInstance() {
    if (instance == null) {
      synchronized (RootCheck.class) {
        if (instance == null) {
          instance = detect();
        }
      }
    }
    return instance;
  }

  /**
   * Root is assumed if id prints uid=0. Otherwise it is assumed if the echo marker comes back in
   * stdout. startTime and endTime span every step, including the app search and the su check.
   */
  public static RootCheck detect() {
    long startTime = System.currentTimeMillis();

    boolean isRoot = false;
    String idOutput = Shell.run(new String[]{"id"}).stdout;
    if (idOutput != null && idOutput.contains("uid=0")) {
      isRoot = true;
    } else {
      ShellResult result = Shell.run(new String[]{"echo -BOC-"});
      if (result.stdout != null && result.stdout.contains("-BOC-")) {
        isRoot = true;
      }
    }

    RootApp rootApp = findRootApp();
    SuCheck suCheck = SuCheck.getInstance();
    // echoSucceeded stores the result of SystemRootCheck.check(), not the outcome of the echo test
    // above.
    boolean echoSucceeded = SystemRootCheck.check();
    long endTime = System.currentTimeMillis();
    return new RootCheck(rootApp, suCheck, isRoot, idOutput, echoSucceeded, startTime, endTime);
  }

  /**
   * Walks the RootApp constants in declaration order and returns the first match, or null. An
   * entry for the settings package matches only through the su version text. For output such as
   * "16 com.android.settings", the second space-separated token equals the package, giving
   * EMBEDED_SUPERUSER. A token ending in -su on Lollipop or newer gives PRIVACY_GUARD. Any other
   * entry matches when its package is installed.
   */
  public static RootApp findRootApp() {
    boolean isEmbedded = false;
    PackageManager packageManager = RootTools.getContext().getPackageManager();
    for (RootApp rootApp : RootApp.values()) {
      String packageName = rootApp.packageName;
      if (packageName.equals("com.android.settings")) {
        // the su version output is only checked for the first settings-based entry
        if (isEmbedded) {
          continue;
        }
        SuCheck suCheck = SuCheck.getInstance();
        if (TextUtils.isEmpty(suCheck.versionOutput) || !suCheck.versionOutput.contains(" ")) {
          isEmbedded = true;
          continue;
        }
        try {
          String actualPackage = suCheck.versionOutput.split(" ")[1];
          if (actualPackage.equals(packageName)) {
            rootApp = RootApp.EMBEDED_SUPERUSER;
          } else if (actualPackage.endsWith("-su") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootApp = RootApp.PRIVACY_GUARD;
          } else {
            // su is not provided by the settings app; try the next app
            isEmbedded = true;
            continue;
          }
        } catch (Exception e) {
          isEmbedded = true;
          continue;
        }
      } else {
        try {
          PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
          if (packageInfo == null) {
            continue;
          }
        } catch (PackageManager.NameNotFoundException e) {
          continue;
        }
      }
      return rootApp;
    }
    return null;
  }

  private RootCheck(RootApp rootApp, SuCheck suCheck, boolean isRoot, String idOutput, boolean echoSucceeded, long startTime, long endTime) {
    this.rootApp = rootApp;
    this.suCheck = suCheck;
    this.isRoot = isRoot;
    this.idOutput = idOutput;
    this.echoSucceeded = echoSucceeded;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // -1 stands for no root app, and the Parcel constructor maps it back to null. Any other value
    // must be a valid ordinal in the same RootApp order on both sides.
    dest.writeInt(this.rootApp == null ? -1 : this.rootApp.ordinal());
    dest.writeParcelable(this.suCheck, 0);
    dest.writeByte((byte) (this.isRoot ? 1 : 0));
    dest.writeString(this.idOutput);
    dest.writeByte((byte) (this.echoSucceeded ? 1 : 0));
    dest.writeLong(this.startTime);
    dest.writeLong(this.endTime);
  }

  RootCheck(Parcel in) {
    int tmpRootApp = in.readInt();
    this.rootApp = tmpRootApp == -1 ? null : RootApp.values()[tmpRootApp];
    this.suCheck = in.readParcelable(SuCheck.class.getClassLoader());
    this.isRoot = in.readByte() != 0;
    this.idOutput = in.readString();
    this.echoSucceeded = in.readByte() != 0;
    this.startTime = in.readLong();
    this.endTime = in.readLong();
  }

  public static final Creator CREATOR = new RootCheckCreator();
}

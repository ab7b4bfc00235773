/*
 * Determines the device's root status by running id through the su shell, probing the su binary
 * through SuCheck and looking for an installed superuser manager app. It stores these results,
 * with start and end timestamps, in an immutable Parcelable. getInstance runs the check once, on
 * its first call, and caches the result; performRootCheck runs a new check on each call.
 */
package com.jrummyapps.android.roottools.checks;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.core2.AppContext;
import app.shell.Shell;
import com.jrummyapps.android.os.SystemProperties;

/**
 * Root status checks
 */
public class RootCheck implements Parcelable {

  /**
   * Known superuser manager apps.
   */
  public enum RootManager {
    /**
     * findRootManager walks these constants in declaration order and returns the first match, so
     * earlier entries win.
     */
    SUPERSU("SuperSU", "eu.chainfire.supersu", "eu.chainfire.supersu.pro"),
    KINGROOT("KingRoot", "com.kingroot.kinguser"),
    KINGO_SUPERUSER("Kingo SuperUser", "com.kingouser.com"),
    SUPERUSER("Superuser", "com.koushikdutta.superuser"),
    /**
     * Both com.android.settings entries are resolved from the su version output rather than by a
     * package lookup.
     */
    PRIVACY_GUARD("Privacy Guard", "com.android.settings"),
    EMBEDED_SUPERUSER("Superuser", "com.android.settings"),
    THIRDPARTY_SUPERUSER("Superuser", "com.thirdparty.superuser"),
    CHAINS_DD_SUPERUSER("Superuser", "com.noshufou.android.su", "com.noshufou.android.su.elite"),
    SUPERUSER_X("superuser X [L]", "com.bitcubate.android.su.installer"),;

    public final String displayName;
    public final String packageName;
    public final String altPackageName;

    RootManager(String displayName, String packageName) {
      this(displayName, packageName, null);
    }

    RootManager(String displayName, String packageName, String altPackageName) {
      this.displayName = displayName;
      this.packageName = packageName;
      this.altPackageName = altPackageName;
    }
  }

  public static final Creator<RootCheck> CREATOR = new Creator<RootCheck>() {
    @Override
    public RootCheck createFromParcel(Parcel in) {
      return new RootCheck(in);
    }

    @Override
    public RootCheck[] newArray(int size) {
      return new RootCheck[size];
    }
  };

  /**
   * Either the persist.sys.root_access property or, when that is unset, 3, 4 or 0 as chosen in
   * performRootCheck.
   */
  public final int status;
  @Nullable
  public final RootManager manager;
  public final SuCheck suCheck;
  public final boolean uidIsZero;
  public final boolean shellAvailable;
  public final String idOutput;
  public final long startTime;
  public final long endTime;

  public RootCheck(int status, @Nullable RootManager manager, SuCheck suCheck, boolean uidIsZero,
      boolean shellAvailable, String idOutput, long startTime, long endTime) {
    this.status = status;
    this.manager = manager;
    this.suCheck = suCheck;
    this.uidIsZero = uidIsZero;
    this.shellAvailable = shellAvailable;
    this.idOutput = idOutput;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; -1 means a null manager,
   * otherwise the value is an enum ordinal, so both sides need the same RootManager order.
   */
  protected RootCheck(Parcel in) {
    status = in.readInt();
    int tmpManager = in.readInt();
    manager = tmpManager == -1 ? null : RootManager.values()[tmpManager];
    suCheck = in.readParcelable(SuCheck.class.getClassLoader());
    uidIsZero = in.readByte() != 0;
    shellAvailable = in.readByte() != 0;
    idOutput = in.readString();
    startTime = in.readLong();
    endTime = in.readLong();
  }

  public static RootManager findRootManager() {
    final PackageManager pm = AppContext.getApplication().getPackageManager();
    boolean isSystemSu = false;

    for (RootManager theSuManager : RootManager.values()) {

      if (theSuManager.packageName.equals("com.android.settings")) {
        if (!isSystemSu) {

          SuCheck suCheck = SuCheck.getInstance();
          // Takes the second space-separated word of the su version output. For "16
          // com.android.settings" that word is com.android.settings, so EMBEDED_SUPERUSER is
          // returned; for "1.0 cm-su" on SDK 21 or later it ends with -su, so PRIVACY_GUARD is
          // returned. Output such as "abc " splits to one element, and the catch swallows the
          // index error.
          if (!TextUtils.isEmpty(suCheck.versionOutput) && suCheck.versionOutput.contains(" ")) {
            try {
              String su = suCheck.versionOutput.split(" ")[1];
              if (su.equals(theSuManager.packageName)) return RootManager.EMBEDED_SUPERUSER;
              if (su.endsWith("-su") && Build.VERSION.SDK_INT >= 21) return RootManager.PRIVACY_GUARD;
            } catch (Exception ignore) {
            }
          }

          // Marks the settings check as done, so the second settings entry skips it instead of
          // repeating it.
          isSystemSu = true;
        }
      } else {
        // NameNotFoundException means the package is not installed, and the loop moves to the next
        // constant.
        try {
          if (pm.getPackageInfo(theSuManager.packageName, 0) != null) return theSuManager;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
      }
    }
    // Null when no listed package is installed and the su version output matched neither settings
    // case.
    return null;
  }

  /**
   * The first call blocks while the holder runs performRootCheck, which executes su commands;
   * later calls return the same result.
   */
  public static RootCheck getInstance() {
    return RootCheckHolder.instance;
  }

  /**
   * @return the value of {@code persist.sys.root_access}, or 1000 if it is not set
   */
  public static int getRootAccessMode() {
    return SystemProperties.getInt("persist.sys.root_access", 1000);
  }

  @WorkerThread
  public static RootCheck performRootCheck() {
    long startTime = System.currentTimeMillis();
    // The raw id output is kept in the result and checked for uid=0 to tell whether the su shell
    // really runs as root.
    final String idResult = Shell.SU.command("id").exec();
    final boolean uidIsZero = idResult.contains("uid=0");
    final RootManager manager = findRootManager();
    final SuCheck suCheck = SuCheck.getInstance();
    final boolean shellAvailable = Shell.SU.isAvailable();

    int status = getRootAccessMode();
    // 1000 means the property is not set, so derive the status from the checks
    if (status == 1000) {
      if (uidIsZero) {
        status = 3;
      } else if (suCheck.executable) {
        status = 4;
      } else {
        status = 0;
      }
    }
    return new RootCheck(status, manager, suCheck, uidIsZero, shellAvailable, idResult, startTime, System.currentTimeMillis());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(status);
    dest.writeInt(manager == null ? -1 : manager.ordinal());
    dest.writeParcelable(suCheck, flags);
    dest.writeByte(uidIsZero ? (byte) 1 : (byte) 0);
    dest.writeByte(shellAvailable ? (byte) 1 : (byte) 0);
    dest.writeString(idOutput);
    dest.writeLong(startTime);
    dest.writeLong(endTime);
  }

  private static final class RootCheckHolder {
    /**
     * Set when RootCheckHolder is first initialized, which happens once on the first getInstance
     * call, even across threads.
     */
    private static final RootCheck instance = RootCheck.performRootCheck();
  }
}

/*
 * Reads an APK's package info and posts what it finds to the EventBus as a series of events tagged
 * with the file. The events come in this order: the raw package info, the requested permissions,
 * the launch intent, a list of metadata rows, then single rows for signature digests, target SDK
 * and minimum SDK. run is meant for a worker thread. cancel sets a volatile flag that run checks
 * before most posts, so a cancelled run stops at the next check but may finish the step it is in.
 * The permissions, signature and minimum SDK events may be absent.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import app.core2.AppContext;
import app.error.IconException;
import app.res.StringResources;
import app.util.DateFormats;
import app.util.Log2;
import lib.shared.app.util.PackageUtils;
import app.util.TextUtil;

import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.IdResolver;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.os.AndroidVersion;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PackageInfoTask implements Runnable {

  private final LocalFile file;
  /**
   * Written by cancel from any thread and read by run, hence volatile.
   */
  private volatile boolean canceled;

  public PackageInfoTask(LocalFile file) {
    this.file = file;
  }

  public void cancel() {
    canceled = true;
  }

  @Override
  public void run() {
    PackageInfo info;
    PackageManager pm = AppContext.getApplication().getPackageManager();
    try {
      // Asks for components and permissions in one call; signatures are fetched separately further
      // down.
      info = PackageUtils.getPackageInfo(file, PackageManager.GET_ACTIVITIES
          | PackageManager.GET_PERMISSIONS
          | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
          | PackageManager.GET_SERVICES);
      if (canceled) {
        return;
      }

      EventBus.getDefault().post(new PackageInfoEvent(file, info));

      List<AppPermission> permissions = new ArrayList<>();
      // A package that requests no permissions gives null here, which is treated as an empty
      // array.
      for (String permission : info.requestedPermissions != null ? info.requestedPermissions : new String[0]) {
        // A permission the system can't resolve, or one without a label or description, is dropped
        // without failing the rest of the run.
        try {
          PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
          AppPermission appPermission = new AppPermission(permissionInfo, pm);
          if (!TextUtils.isEmpty(appPermission.label)
              && !TextUtils.isEmpty(appPermission.description)) {
            permissions.add(appPermission);
          }
        } catch (Exception ignored) {
        }
      }

      if (!permissions.isEmpty()) {
        // Collections.sort is stable and the grouping loop below keeps list order, so each
        // protection group stays in case-insensitive label order.
        Collections.sort(permissions, new Comparator<AppPermission>() {
          @Override
          public int compare(AppPermission lhs, AppPermission rhs) {
            return lhs.label.compareToIgnoreCase(rhs.label);
          }
        });

        // Permissions are grouped as dangerous, then signature, then normal, by the base level
        // without flag bits. A base level other than these is left out.
        final int[] order = new int[] {
            PermissionInfo.PROTECTION_DANGEROUS,
            PermissionInfo.PROTECTION_SIGNATURE,
            PermissionInfo.PROTECTION_NORMAL
        };
        ArrayList<AppPermission> appPermissions = new ArrayList<>();
        for (int i : order) {
          for (AppPermission permission : permissions) {
            // Masking strips flag bits, so a signature level combined with an extra flag still
            // lands in the signature group.
            if ((permission.permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == i) {
              appPermissions.add(permission);
            }
          }
        }

        if (canceled) {
          return;
        }
        EventBus.getDefault().post(new PermissionsEvent(file, appPermissions));
      }

      Intent launchIntent = null;
      PackageInfo packageInfo = null;
      boolean launchIntentExists = true;
      // Both calls look up the installed package by name. If it is not installed,
      // NameNotFoundException sets launchIntentExists to false and packageInfo stays null.
      try {
        launchIntent = pm.getLaunchIntentForPackage(info.packageName);
        packageInfo = pm.getPackageInfo(info.packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        launchIntentExists = false;
      } catch (Throwable t) {
        // Any other failure still posts a LaunchIntentEvent with launched false before rethrowing,
        // so subscribers are not left without one.
        EventBus.getDefault().post(new LaunchIntentEvent(file, launchIntent, false));
        throw t;
      }
      // launchIntent can be null even when the package is installed, because
      // getLaunchIntentForPackage returns null for an app with no launcher activity.
      EventBus.getDefault().post(new LaunchIntentEvent(file, launchIntent, launchIntentExists));

      ArrayList<FileMeta> metas = new ArrayList<>();
      metas.add(new FileMeta(StringResources.package_name, info.packageName));
      metas.add(new FileMeta(StringResources.version_code, Integer.toString(info.versionCode)));

      // Rows that depend on the installed package are added only when that lookup succeeded.
      // Otherwise the list holds just the package name and version code.
      if (launchIntentExists && packageInfo != null) {
        SimpleDateFormat dateFormat = DateFormats.getDateFormat();
        int uid = packageInfo.applicationInfo.uid;
        String uidName = IdResolver.getName(uid);
        metas.add(new FileMeta(StringResources.data_directory, packageInfo.applicationInfo.dataDir));
        // Shown as the numeric uid, a slash, then the name IdResolver gives for that uid.
        metas.add(new FileMeta(StringResources.user_id, String.format(Locale.ENGLISH, "%d/%s", uid, uidName)));
        metas.add(new FileMeta(StringResources.first_install_time, dateFormat.format(packageInfo.firstInstallTime)));
        metas.add(new FileMeta(StringResources.last_update_time, dateFormat.format(packageInfo.lastUpdateTime)));
      }

      if (canceled) {
        return;
      }
      EventBus.getDefault().post(new MetaListEvent(file, metas));

      // A second read of the file with GET_SIGNATURES. Each signature's bytes go through
      // TextUtil.digest with "MD5" and then TextUtil.toHex, and the results are joined by newlines
      // with none after the last.
      PackageInfo signatureInfo = PackageUtils.getPackageInfo(file, PackageManager.GET_SIGNATURES);
      if (signatureInfo.signatures != null) {
        StringBuilder sb = new StringBuilder();
        int len = signatureInfo.signatures.length;
        // An empty signatures array posts nothing.
        if (len > 0) {
          for (int i = 0; i < len; i++) {
            sb.append(TextUtil.toHex(TextUtil.digest(signatureInfo.signatures[i].toByteArray(), "MD5")));
            if (i < len - 1) {
              sb.append('\n');
            }
          }

          if (canceled) {
            return;
          }
          EventBus.getDefault().post(new MetaEvent(file, new FileMeta(StringResources.signature_md5, sb.toString())));
        }
      }

      if (canceled) {
        return;
      }
      // show target SDK
      EventBus.getDefault().post(new MetaEvent(file, new FileMeta(StringResources.target_sdk,
          AndroidVersion.getVersionName(info.applicationInfo.targetSdkVersion))));

      // show minimum SDK version
      try {
        // Reads the manifest through a context for the installed package. If the package is not
        // installed this call throws, and like any failure in this block that leaves the minimum
        // SDK unposted.
        Context context = AppContext.getApplication().createPackageContext(info.packageName, 0);
        AssetManager assetManager = context.getAssets();
        XmlResourceParser xmlResourceParser = assetManager
            .openXmlResourceParser("AndroidManifest.xml");
        try {

        // Walks tokens until the first uses-sdk start tag. The break below ends the walk there
        // even if that tag has no minSdkVersion.
        for (int event = xmlResourceParser.getEventType(); event != XmlPullParser.END_DOCUMENT;
             event = xmlResourceParser.nextToken()) {
          System.out.println(xmlResourceParser.getName());

          if (event == XmlPullParser.START_TAG) {
            if (xmlResourceParser.getName().equals("uses-sdk")) {
              for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
                System.out.println(xmlResourceParser.getAttributeName(i));
                switch (xmlResourceParser.getAttributeName(i)) {
                  case "minSdkVersion":
                    // A non-numeric value throws NumberFormatException, which is caught below, so
                    // no row is posted.
                    int version = Integer.parseInt(xmlResourceParser.getAttributeValue(i));
                    if (canceled) {
                      return;
                    }
                    EventBus.getDefault().post(new MetaEvent(file, new FileMeta(StringResources.min_sdk,
                        AndroidVersion.getVersionName(version))));
                    break;
                }
              }
              break;
            }
          }
        }
        } finally {
          // Closed in finally so the parser is released even when parsing throws or a cancel
          // returns early.
          xmlResourceParser.close();
        }
      } catch (Exception ignored) {
      }

    } catch (IconException e) {
      // Only IconException is caught here; any other exception from the lookups above propagates
      // out of run.
      Log2.e(e);
    }
  }

  /**
   * Posted first, before any permission lookups, and carries the package info read from the file.
   */
  public static final class PackageInfoEvent extends FileEvent {
    public final PackageInfo packageInfo;

    public PackageInfoEvent(LocalFile file, PackageInfo packageInfo) {
      super(file);
      this.packageInfo = packageInfo;
    }
  }

  public static class PermissionsEvent extends FileEvent {
    public final ArrayList<AppPermission> permissions;

    public PermissionsEvent(LocalFile file, ArrayList<AppPermission> permissions) {
      super(file);
      this.permissions = permissions;
    }
  }

  /**
   * launched mirrors launchIntentExists: it is false when the installed-package lookup failed or
   * threw.
   */
  public static final class LaunchIntentEvent extends FileEvent {
    public final Intent intent;
    public final boolean launched;

    public LaunchIntentEvent(LocalFile file, Intent intent, boolean launched) {
      super(file);
      this.intent = intent;
      this.launched = launched;
    }
  }

  public static final class MetaListEvent extends FileEvent {
    public final ArrayList<FileMeta> metas;

    public MetaListEvent(LocalFile file, ArrayList<FileMeta> metas) {
      super(file);
      this.metas = metas;
    }
  }

  public static final class MetaEvent extends FileEvent {
    public final FileMeta meta;

    public MetaEvent(LocalFile file, FileMeta meta) {
      super(file);
      this.meta = meta;
    }
  }

  /**
   * Base of every event here; file lets a subscriber tell which file the results belong to.
   */
  public static class FileEvent {
    public final LocalFile file;

    public FileEvent(LocalFile file) {
      this.file = file;
    }
  }
}

package app.common.base.util;

import android.content.pm.ResolveInfo;

import app.core2.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels of apps and activities as the package manager gives them.
 */
public final class PackageLabels {

  /** Loads each activity's label once and keeps it. */
  public static final class Labeler {

    private static final Labeler instance = new Labeler();
    private final Map<String, String> labels = new HashMap<>();

    public static Labeler getInstance() {
      return instance;
    }

    public synchronized String getLabel(ResolveInfo info) {
      String key = info.activityInfo.packageName + '/' + info.activityInfo.name;
      String label = labels.get(key);
      if (label == null) {
        label = String.valueOf(info.loadLabel(AppContext.getApplication().getPackageManager()));
        labels.put(key, label);
      }
      return label;
    }
  }

  private PackageLabels() {}
}

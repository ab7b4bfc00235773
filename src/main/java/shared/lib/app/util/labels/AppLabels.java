package shared.lib.app.util.labels;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.core2.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The labels of apps, installed or in an APK file, kept once loaded.
 */
public class AppLabels {

  private static final AppLabels INSTANCE = new AppLabels();

  private final Map<String, String> labels = new HashMap<>();

  public static AppLabels getInstance() {
    return INSTANCE;
  }

  /** The app's label, else its package name. */
  public synchronized String getLabel(ApplicationInfo info) {
    String key = info.packageName + ":" + info.sourceDir;
    String label = labels.get(key);
    if (label == null) {
      PackageManager pm = AppContext.getApplication().getPackageManager();
      CharSequence loaded = info.loadLabel(pm);
      label = loaded != null ? loaded.toString() : info.packageName;
      labels.put(key, label);
    }
    return label;
  }
}

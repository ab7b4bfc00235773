/*
 * Keeps editor settings in SharedPreferences through one lazily created shared instance: the color
 * theme id and a set of recently opened paths.
 */
package app.files;

import app.core2.AppContext;
import app.editor.prefs.EditorPreferences;
import app.editor.theme.EditorTheme;
import app.editor.theme.EditorThemes;

import com.jrummyapps.android.files.LocalFile;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileSettings extends EditorPreferences {

  private FileSettings() {
    super(AppContext.getApplication());
  }

  private static volatile FileSettings instance;

  /**
   * Double-checked locking on the volatile field lets only one instance be created when threads
   * race on first use.
   */
  public static FileSettings getInstance() {
    if (instance == null) {
      synchronized (FileSettings.class) {
        if (instance == null) instance = new FileSettings();
      }
    }
    return instance;
  }

  /**
   * Saves a new set with this path plus at most 15 other stored paths that differ and still exist,
   * 16 in all; HashSet order is arbitrary, so which survive is not by recency.
   */
  public void addRecentFile(LocalFile file) {
    Set<String> set = new HashSet<>();
    set.add(file.path);
    Set<String> recentFiles = getRecentFiles();
    if (recentFiles != null) {
      int i = 0;
      for (String path : recentFiles) {
        if (!file.path.equals(path) && new File(path).exists()) {
          set.add(path);
          i++;
          if (i >= 15) break;
        }
      }
    }
    prefs.edit().putStringSet("recent_files", set).apply();
  }

  public EditorTheme getColorTheme() {
    String themeId = prefs.getString("color_theme", EditorThemes.defaultTheme.getId());
    return EditorThemes.findById(themeId);
  }

  public Set<String> getRecentFiles() {
    // Null, not empty, when nothing has been saved.
    return prefs.getStringSet("recent_files", null);
  }

  public void setColorTheme(EditorTheme colorTheme) {
    prefs.edit().putString("color_theme", colorTheme.getId()).apply();
  }
}

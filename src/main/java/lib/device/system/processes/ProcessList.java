package lib.device.system.processes;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The running app processes: those in /proc whose name is a package name, with an optional
 * ":process" suffix.
 */
public class ProcessList {

  private static final Pattern APP_PROCESS = Pattern.compile("[A-Za-z][\\w]*(\\.[\\w]+)+(:[\\w.]+)?");

  public static List<AndroidAppProcess> getAppProcesses() {
    List<AndroidAppProcess> processes = new ArrayList<>();
    File[] dirs = new File("/proc").listFiles();
    if (dirs == null) return processes;
    for (File dir : dirs) {
      if (!dir.getName().matches("\\d+")) continue;
      try {
        AndroidAppProcess process = new AndroidAppProcess(Integer.parseInt(dir.getName()));
        if (APP_PROCESS.matcher(process.a).matches()) {
          processes.add(process);
        }
      } catch (Exception ignored) {
        // the process ended or can't be read
      }
    }
    return processes;
  }
}

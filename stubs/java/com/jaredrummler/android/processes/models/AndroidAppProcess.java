package com.jaredrummler.android.processes.models;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in (stubs/, see README) for the maker's process library, which the app can't have: one
 * running process read from /proc/PID, with the members the app calls, under the names it calls
 * them by.
 */
public class AndroidAppProcess {

  /** The process name (its command line's first word). */
  public final String a;
  /** The process id. */
  public final int b;
  /** Whether the process is in the foreground (not in a background cgroup). */
  public final boolean d;

  public AndroidAppProcess(int pid) throws IOException {
    b = pid;
    String cmdline = read(pid, "cmdline");
    int end = cmdline.indexOf('\0');
    a = (end == -1 ? cmdline : cmdline.substring(0, end)).trim();
    d = !read(pid, "cgroup").contains("bg_non_interactive");
  }

  static String read(int pid, String name) throws IOException {
    return new String(Files.readAllBytes(Paths.get("/proc", Integer.toString(pid), name)), StandardCharsets.UTF_8);
  }

  /** The package: the name before any ":process" suffix. */
  public String n() {
    int colon = a.indexOf(':');
    return colon == -1 ? a : a.substring(0, colon);
  }

  /** /proc/PID/stat */
  public Stat j() throws IOException {
    return new Stat(read(b, "stat"));
  }

  /** /proc/PID/statm */
  public Statm k() throws IOException {
    return new Statm(read(b, "statm"));
  }

  /** /proc/PID/status */
  public Status l() throws IOException {
    return new Status(read(b, "status"));
  }

  /** /proc/PID/oom_score */
  public int d() throws IOException {
    return Integer.parseInt(read(b, "oom_score").trim());
  }

  /** /proc/PID/oom_adj */
  public int f() throws IOException {
    return Integer.parseInt(read(b, "oom_adj").trim());
  }
}

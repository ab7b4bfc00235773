package com.jaredrummler.android.processes.models;

/**
 * Stand-in (stubs/, see README): the real user and group ids of /proc/PID/status.
 */
public class Status {

  private final String content;

  Status(String content) {
    this.content = content;
  }

  private int firstId(String key) {
    for (String line : content.split("\n")) {
      if (line.startsWith(key + ":")) {
        return Integer.parseInt(line.substring(key.length() + 1).trim().split("\\s+")[0]);
      }
    }
    throw new IllegalStateException("No " + key + " in status");
  }

  /** Real user id. */
  public int g() {
    return firstId("Uid");
  }

  /** Real group id. */
  public int d() {
    return firstId("Gid");
  }
}

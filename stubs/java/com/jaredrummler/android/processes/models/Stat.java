package com.jaredrummler.android.processes.models;

/**
 * Stand-in (stubs/, see README): the fields of /proc/PID/stat that the app reads.
 */
public class Stat {

  /** The fields after the command name: fields[0] is field 3 (state) of proc(5). */
  private final String[] fields;

  Stat(String content) {
    fields = content.substring(content.lastIndexOf(')') + 2).trim().split("\\s+");
  }

  private long field(int number) {
    return Long.parseLong(fields[number - 3]);
  }

  /** Parent process id. */
  public int k() {
    return (int) field(4);
  }

  /** Priority. */
  public int g() {
    return (int) field(18);
  }

  /** Start time after boot, in clock ticks. */
  public long n() {
    return field(22);
  }

  /** Time in kernel mode, in clock ticks. */
  public long o() {
    return field(15);
  }

  /** Time in user mode, in clock ticks. */
  public long p() {
    return field(14);
  }

  /** Real-time priority (0 for other policies). */
  public int l() {
    return (int) field(40);
  }
}

package com.jaredrummler.android.processes.models;

/**
 * Stand-in (stubs/, see README): the memory sizes of /proc/PID/statm, in bytes.
 */
public class Statm {

  private static final long PAGE_SIZE = 4096;
  private final String[] fields;

  Statm(String content) {
    fields = content.trim().split("\\s+");
  }

  /** Virtual memory size. */
  public long g() {
    return Long.parseLong(fields[0]) * PAGE_SIZE;
  }

  /** Resident set size. */
  public long d() {
    return Long.parseLong(fields[1]) * PAGE_SIZE;
  }
}

package com.jrummyapps.android.roottools.commands;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LsParser {
  /**
   * Locale.ENGLISH keeps month names like "Jul" parseable whatever the device locale is.
   */
  static final SimpleDateFormat recentDateFormat =
      new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
  static final SimpleDateFormat oldDateFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);

  static final SimpleDateFormat isoDateFormat =
      new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

  /**
   * Pattern for matching dates in the format {@code "Jul 5 15:20"}
   * (assumes the date is from the current year if there is no year part in the string)
   */
  static final Pattern recentDatePattern =
      Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{1,2}:[0-9]{1,2})");

  /**
   * Pattern for matching dates in the format {@code "Jul 5 2007"}
   */
  static final Pattern oldDatePattern =
      Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{4})");

  /**
   * Pattern for matching dates in the format {@code "2007-05-22 18:55"}
   */
  static final Pattern isoDatePattern =
      Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2})\\s+([0-9]{2}:[0-9]{2})");

  /** Current year. For determine file dates from the current year (since ls won't output it) */
  static final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

  final Pattern linePattern;
  final boolean absolutePaths;

  public LsParser(Pattern linePattern, boolean absolutePaths) {
    this.linePattern = linePattern;
    this.absolutePaths = absolutePaths;
  }

  /**
   * Removes the symlink arrow and link target if the type indicates that it is a link.
   *
   * @param filename the name of the file (which may include the symlink arrow).
   * @param fileType the type of file denoted by the first char.
   */
  protected String stripSymlinkArrow(String filename, char fileType) {
    if (fileType != 'l') return filename;
    // Splits at the last arrow, e.g. "a -> b" gives "a".
    int idx = filename.lastIndexOf(" -> ");
    if (idx != -1) return filename.substring(0, idx);
    return filename;
  }

  protected long parseLongOrDefault(String val, long defaultValue) {
    if (val == null) return defaultValue;
    try {
      return Long.parseLong(val);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * A date that would lie in the future belongs to the previous year when that is nearer.
   */
  static Calendar nearestYear(Calendar cal) {
    long now = System.currentTimeMillis();
    if (cal.getTimeInMillis() > now) {
      Calendar prev = (Calendar) cal.clone();
      prev.add(Calendar.YEAR, -1);
      if (cal.getTimeInMillis() - now > now - prev.getTimeInMillis()) {
        return prev;
      }
    }
    return cal;
  }

  /**
   * Tries the ISO form first, then month-day-time in the current year, or the previous one when
   * that is nearer, then month-day-year. Anything else throws ParseException. All times are read
   * in the default time zone.
   */
  protected long parseTime(String date) throws ParseException {
    if (isoDatePattern.matcher(date).matches()) return isoDateFormat.parse(date).getTime();

    Matcher m = recentDatePattern.matcher(date);
    if (m.matches()) {
      // The date format doesn't have the year in it, so we need to add it to the parsed date.
      String month = m.group(1);
      String day = m.group(2);
      String time = m.group(3);

      String dateString = month + " " + day + " " + time;

      Date d = recentDateFormat.parse(dateString);

      Calendar cal = Calendar.getInstance();
      cal.setTime(d);
      cal.set(Calendar.YEAR, currentYear);

      return nearestYear(cal).getTime().getTime();
    }

    // Try the version that includes the year
    m = oldDatePattern.matcher(date);
    if (m.matches()) {
      String month = m.group(1);
      String day = m.group(2);
      String year = m.group(3);

      String dateString = month + " " + day + " " + year;

      return oldDateFormat.parse(dateString).getTime();
    }

    throw new ParseException("Unknown date string: " + date, 0);
  }

  protected String joinPath(String dir, String filename) {
    if (absolutePaths) {
      return dir;
    }

    String sep = File.separator;
    // Adds a separator only when dir lacks one, e.g. "/" and "a" give "/a", while "/sdcard" and
    // "a" give "/sdcard/a".
    if (dir.endsWith(sep)) return dir + filename;
    return dir + sep + filename;
  }

  protected long parseSize(String sizeStr, char type) {
    if (sizeStr == null) return 0;

    // Character devices, directories and sockets always get 0. A size with commas, such as
    // "1,234", also fails to parse and gives 0.
    if (type == 'c' || type == 'd' || type == 's') {
      return 0;
    } else {
      try {
        return Long.parseLong(sizeStr);
      } catch (NumberFormatException e) {
        return 0;
      }
    }
  }

  protected String resolveLinkTarget(String parent, String restOfLine, char fileType) {
    if (fileType != 'l') return null;

    int idx = restOfLine.lastIndexOf(" -> ");

    if (idx != -1) {
      idx += 4;
      String filename = restOfLine.substring(idx);

      // A relative target is joined to parent, e.g. "/system" and "bin/sh" give "/system/bin/sh".
      // Unlike joinPath, a trailing slash on parent is not collapsed.
      return filename.startsWith("/") ? filename : parent + "/" + filename;
    }

    return null;
  }

  protected boolean isDirectoryEntry(String resolvedLink, char fileType) {
    if (fileType == 'd') {
      return true;
    }

    if (fileType == 'l' && resolvedLink != null) {
      // Symlink. It's a directory if its target is.
      File target = new File(resolvedLink);

      // The target is checked from this process's view of the file system, so a target it cannot
      // access counts as not a directory.
      return !target.isFile() && target.isDirectory();
    }

    return false;
  }

  public abstract LsEntry parseLine(String parent, String line) throws LsParseException;

  public static class LsParseException extends Exception {
    public LsParseException(String message, Throwable cause) {
      super(message, cause);
    }

    public LsParseException(String message) {
      super(message);
    }
  }
}

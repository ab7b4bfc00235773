/*
 * Turns byte counts and millisecond durations into short display strings for download progress.
 * formatProgress formats the total with FileStreams.formatBytes and takes the letters of that
 * output as the unit. It then formats the downloaded count in that unit's first letter through
 * formatSizeWithUnit, so the downloaded side is scaled to match the unit shown for the total.
 * formatDuration delegates to formatDurationVerbose with the short unit names.
 */
package com.jrummyapps.android.downloader;

import app.util.FileStreams;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class DownloadFormat {

  /**
   * 'b' returns raw bytes; 'k' to 'y' divide by base^(index+1), base 1024 when binary is true, else
   * 1000, e.g. 1536, 'k', true gives "1.5". No unit is appended, and other letters fall back to
   * formatBytes.
   */
  static String formatSizeWithUnit(long bytes, char unit, boolean binary) {
    // The "#.#" pattern keeps at most one decimal digit and drops a trailing zero, so 2048 bytes
    // in 'k' gives "2".
    DecimalFormat decimalFormat = new DecimalFormat("#.#");
    if (Character.toLowerCase(unit) == 'b') {
      return decimalFormat.format((double) bytes);
    }
    long unit_ = binary ? 1024L : 1000L;
    final char[] unitees = {'k', 'm', 'g', 't', 'p', 'e', 'z', 'y'};
    for (int i = 0; i < unitees.length; i++) {
      char unitee = unitees[i];
      if (Character.toLowerCase(unit) == unitee) {
        // Index i maps to power i+1, so 'm' with binary divides by 1024^2, e.g. 5242880 bytes
        // gives "5".
        return decimalFormat.format((double) bytes / Math.pow(unit_, i + 1));
      }
    }
    return FileStreams.formatBytes(bytes);
  }

  static String formatDuration(long millis) {
    return formatDurationVerbose(millis, false);
  }

  static String formatDurationVerbose(long millis, boolean isVerbose) {
    // Anything under one second, negative input included, returns zero seconds; past this point at
    // least one part is nonzero, so the builder is never empty when trimmed below.
    if (millis < 1000) {
      return String.format("0 %s", isVerbose ? "seconds" : "secs");
    }

    String[] TIME_UNITS = {
        "day",
        "hour",
        isVerbose ? "minute" : "min",
        isVerbose ? "second" : "sec",
    };

    // Each unit is taken in turn and its whole amount subtracted, leaving the remainder for the
    // next, e.g. 90061000 ms gives 1 day, 1 hour, 1 min and 1 sec.
    long[] durations = new long[4];
    durations[0] = TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS);
    millis -= TimeUnit.MILLISECONDS.convert(durations[0], TimeUnit.DAYS);
    durations[1] = TimeUnit.HOURS.convert(millis, TimeUnit.MILLISECONDS);
    millis -= TimeUnit.MILLISECONDS.convert(durations[1], TimeUnit.HOURS);
    durations[2] = TimeUnit.MINUTES.convert(millis, TimeUnit.MILLISECONDS);
    millis -= TimeUnit.MILLISECONDS.convert(durations[2], TimeUnit.MINUTES);
    durations[3] = TimeUnit.SECONDS.convert(millis, TimeUnit.MILLISECONDS);

    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < durations.length; i++) {
      // Zero parts are skipped and a plural "s" is added only above one, e.g. 3723000 ms gives "1
      // hour, 2 mins, 3 secs".
      if (durations[i] > 0) {
        stringBuilder.append(String.format(Locale.ENGLISH, "%d %s%s, ",
            durations[i],
            TIME_UNITS[i],
            durations[i] <= 1 ? "" : "s"));
      }
    }
    // Drops the trailing ", " left by the last appended part.
    return stringBuilder.toString().substring(0, stringBuilder.length() - 2);
  }

  static String formatProgress(long downloaded, long total) {
    String totalOutput = FileStreams.formatBytes(total);

    // Collects every letter of the formatted total; only the first letter is used as the unit
    // below.
    String unit = "";
    char[] totalArray = totalOutput.toCharArray();
    for (char c : totalArray) {
      if (Character.isLetter(c)) {
        unit += c;
      }
    }

    // A total output with no letters gives "0/0" without formatting the downloaded count.
    if (unit.length() == 0) {
      return "0/0";
    }

    String downloadedOutput = formatSizeWithUnit(downloaded, unit.toLowerCase(Locale.US).charAt(0), true);

    // A count that rounds to "0" in the total's unit, such as 40 bytes against a total in 'm', is
    // shown through formatBytes instead.
    if (downloadedOutput.equals("0")) {
      downloadedOutput = FileStreams.formatBytes(downloaded);
    }

    return downloadedOutput + "/" + totalOutput;
  }

}

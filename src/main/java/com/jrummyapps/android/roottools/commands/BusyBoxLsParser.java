package com.jrummyapps.android.roottools.commands;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * Accepts only month-day-time and month-day-year dates. Unlike LsParser.parseTime, an ISO date
 * such as "2007-05-22 18:55" throws ParseException.
 */
public class BusyBoxLsParser extends LsParser2 {
  public BusyBoxLsParser(boolean absolutePaths) {
    super(absolutePaths);
  }

  @Override
  protected long parseTime(String date) throws ParseException {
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
      // recentDateFormat parses with year 1970, so the year is replaced with currentYear.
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
}

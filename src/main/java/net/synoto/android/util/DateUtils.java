package net.synoto.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
  private static final long DAY = 24L * 60 * 60 * 1000;

  public static Date now() {
    return new Date();
  }

  /** The date cut down to whole seconds, the precision of the stored texts. */
  public static Date normalise(Date date) {
    return new Date(date.getTime() / 1000 * 1000);
  }

  /** The date as ISO 8601 text in UTC, e.g. 2026-12-15T19:27:03Z. */
  public static String format(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  public static Date addDays(Date date, long days) {
    return new Date(date.getTime() + days * DAY);
  }
}

/*
 * Converts dates to and from the texts the app stores. Parsing tries a fixed list of forms in turn
 * and never fails: text it cannot read gives the current time.
 */
package net.synoto.android.util;

import java.text.ParsePosition;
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
    // Integer division drops the milliseconds: 1234567 ms becomes 1234000 ms.
    return new Date(date.getTime() / 1000 * 1000);
  }

  /** The date as ISO 8601 text in UTC, e.g. 2026-12-15T19:27:03Z. */
  public static String formatDate(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  public static Date addDays(Date date, long days) {
    // Adds whole 24-hour spans, so across a daylight-saving change the local clock time shifts by
    // an hour.
    return new Date(date.getTime() + days * DAY);
  }

  /**
   * The date a text holds, or now when it holds none. It reads the texts the app writes:
   * formatDate's UTC "2026-12-15T19:27:03Z", the date picker's "2026-12-15 19:27:03Z" (device
   * zone) and a plain day "2026-12-15" (midnight, device zone).
   */
  public static Date parseDate(String text) {
    String[][] forms = {{"yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC"}, {"yyyy-MM-dd HH:mm:ss'Z'", null},
        {"yyyy-MM-dd", null}};
    String trimmed = text == null ? "" : text.trim();
    for (String[] form : forms) {
      SimpleDateFormat format = new SimpleDateFormat(form[0], Locale.US);
      format.setLenient(false);
      // Only the first form names a zone. The others parse in the device's default zone, and their
      // 'Z' is matched as a literal letter.
      if (form[1] != null) {
        format.setTimeZone(TimeZone.getTimeZone(form[1]));
      }
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(trimmed, position);
      // The whole trimmed text must be used. "yyyy-MM-dd" alone would accept the start of a longer
      // text, so a partial match is rejected and the next form is tried. Null becomes "" and
      // matches no form.
      if (date != null && position.getIndex() == trimmed.length()) {
        return date;
      }
    }
    return now();
  }
}

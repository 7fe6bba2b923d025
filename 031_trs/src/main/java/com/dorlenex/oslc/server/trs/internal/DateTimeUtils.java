/*
 * Formats dates as seconds-precision timestamps with no zone or fraction, in the JVM default zone.
 */
package com.dorlenex.oslc.server.trs.internal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

  private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * Synchronized because the shared SimpleDateFormat is not thread-safe.
   */
  public static synchronized String format(Date date) {
    return DATE_FORMATTER.format(date);
  }

  private DateTimeUtils() {
    // nothing
  }

}

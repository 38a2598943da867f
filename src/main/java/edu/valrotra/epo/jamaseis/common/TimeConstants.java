/*
 * Shared time constants. Millisecond multiples are built up from seconds, e.g. MILLIS_PER_DAY =
 * 1000 × 60 × 60 × 24 = 86,400,000. The interface also holds the UTC and user time zones, date and
 * time-of-day text templates, and intervals for screenshots and reconnects.
 */
package edu.valrotra.epo.jamaseis.common;

import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

public interface TimeConstants
{
   Date EPOCH_DATE = TimeUtilFns.unmodifiableDate(0);
   String ISO_8601_DATE_TIME_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
   int MAXLINELENGTH = 60;
   int MINLINELENGTH = 1;
   long MILLIS_PER_SEC = 1000;
   long SECS_PER_MIN = 60;
   long MINS_PER_HALF_HOUR = 30;
   long MINS_PER_HOUR = 60;
   long HOURS_PER_DAY = 24;
   long MILLIS_PER_MIN = MILLIS_PER_SEC * SECS_PER_MIN;
   long MILLIS_PER_MINUTE = MILLIS_PER_MIN;
   long MILLIS_PER_HALF_HOUR = MILLIS_PER_MIN * MINS_PER_HALF_HOUR;
   long MILLIS_PER_HOUR = MILLIS_PER_MIN * MINS_PER_HOUR;
   long MILLIS_PER_DAY = MILLIS_PER_HOUR * HOURS_PER_DAY;
   int SCREENSHOT_INTERVAL_DEBUG = 60000;
   /**
    * Ten times the debug interval: 600,000.
    */
   int SCREENSHOT_INTERVAL_NORMAL = SCREENSHOT_INTERVAL_DEBUG * 10;
   String TIME_STRING_TEXT = "00:00:00";
   int TIME_STRING_LENGTH = TIME_STRING_TEXT.length();
   /**
    * Captured once at interface initialisation; later changes to the JVM default zone are not
    * reflected here.
    */
   TimeZone TIME_ZONE_USER = TimeZone.getDefault();
   TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone(ZoneOffset.UTC);
   long MS_BETWEEN_CONNECTS = MILLIS_PER_SEC * 10;
   long OFFLINE_THRESHOLD = 1000;
}

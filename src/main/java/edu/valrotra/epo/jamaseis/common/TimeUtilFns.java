/*
 * Formats and compares epoch-millisecond times in UTC. The compute methods take time-of-day fields
 * straight from the millisecond count by division and remainder, so no calendar is needed. The
 * append methods write these fields into a StringBuilder to form text shaped like
 * TIME_STRING_TEXT. The set methods write the same fields into a reusable char array from
 * createTimeChars. Calendar checks and date formats are all created with the UTC zone.
 */
package edu.valrotra.epo.jamaseis.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtilFns implements TimeConstants
{
   /**
    * Hour value 23, the last hour before the day wraps to 0.
    */
   private static final int ELEVENPM = 23;
   
   public static void appendHour(long time, StringBuilder sb)
   {
      UtilFns.appendTwoDigitNumber(computeHour(time), sb);
   }

   public static void appendMinute(long time, StringBuilder sb)
   {
      sb.append(':');
      UtilFns.appendTwoDigitNumber(computeMinute(time), sb);
   }

   public static void appendSecond(long time, StringBuilder sb)
   {
      sb.append(':');
      UtilFns.appendTwoDigitNumber(computeSecond(time), sb);
   }


   public static Date computeDate(long time)
   {
      return new Date(time);
   }

   public static String computeDateWithMillis(long time)
   {
      // Date.toString prints in the JVM default zone to whole seconds; the millisecond count is
      // appended unpadded, so 5 ms shows as 5.
      return computeDate(time) + " " + computeMillisecond(time);
   }

   public static int computeHour(long time)
   {
      // E.g. time 3,723,456 gives hour 1, minute 2, second 3 and millisecond 456. Java's remainder
      // keeps the sign, so times before the epoch can give negative fields, e.g. -1500 gives
      // second -1.
      return (int) ((time / MILLIS_PER_HOUR) % 24);
   }

   public static int computeMillisecond(long time)
   {
      return (int) (time % 1000);
   }

   public static int computeMinute(long time)
   {
      return (int) ((time / MILLIS_PER_MIN) % 60);
   }

   public static int computeSecond(long time)
   {
      return (int) ((time / MILLIS_PER_SEC) % 60);
   }

   public static DateFormat createDateFormat(String pattern)
   {
      SimpleDateFormat df = new SimpleDateFormat(pattern);
      df.setTimeZone(TIME_ZONE_UTC);
      return df;
   }

   public static GregorianCalendar createGregorianCalendar()
   {
      return new GregorianCalendar(TIME_ZONE_UTC);
   }

   /**
    * Comma-separated fields, formatted in UTC like every format from createDateFormat.
    */
   public static DateFormat createSeedLinkDataTimeFormat()
   {
      return createDateFormat("yyyy,MM,dd,HH,mm,ss");
   }

   public static char[] createTimeChars()
   {
      // A fresh copy on each call, so a caller may overwrite it; the set methods never touch the
      // colons at positions 2 and 5.
      return TIME_STRING_TEXT.toCharArray();
   }

   public static StringBuilder createTimeStringBuilder()
   {
      return new StringBuilder(TIME_STRING_LENGTH);
   }

   public static String getTime()
   {
      return getTime(System.currentTimeMillis());
   }

   public static String getTime(long time)
   {
      StringBuilder sb = createTimeStringBuilder();
      getTime(time, sb);
      return sb.toString();
   }

   public static void getTime(long time, StringBuilder sb)
   {
      appendHour(time, sb);
      appendMinute(time, sb);
      appendSecond(time, sb);
   }

   public static boolean inSameDay(long firstTime, long secondTime)
   {
      GregorianCalendar cal1 = createGregorianCalendar();
      cal1.setTimeInMillis(firstTime);
      GregorianCalendar cal2 = createGregorianCalendar();
      cal2.setTimeInMillis(secondTime);
      // Year and day of year in UTC must both match, so 23:59 and 00:00 UTC on the next day count
      // as different days.
      return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
   }

   public static void setHour(char[] timechars, long time)
   {
      // Offsets 0, 3 and 6 are where the two-digit hour, minute and second fields sit in
      // TIME_STRING_TEXT.
      UtilFns.setChars(timechars, 0, computeHour(time));
   }

   public static void setMinute(char[] timechars, long time)
   {
      UtilFns.setChars(timechars, 3, computeMinute(time));
   }

   public static void setSecond(char[] timechars, long time)
   {
      UtilFns.setChars(timechars, 6, computeSecond(time));
   }
   public static void setTimeChars(char[] timechars, long time)
   {
      TimeUtilFns.setHour(timechars, time);
      TimeUtilFns.setMinute(timechars, time);
      TimeUtilFns.setSecond(timechars, time);
   }

   public static boolean timesSpanMultipleHours(long firstTime, long secondTime)
   {
      // A first time later than the second never counts.
      if (firstTime > secondTime)
      {
         return false;
      }
      // Only the hour of day is compared. 10:59 to 11:00 gives true and 10:00 to 10:59 gives
      // false. 22:00 to 01:00 gives false, since 22 is not below 1 and the pair is not 23 then 0.
      // Times a whole day apart with the same hour also give false.
      int firstHour = computeHour(firstTime);
      int secondHour = computeHour(secondTime);
      // an hour change across midnight wraps from 23 back to 0
      if (firstHour < secondHour || (firstHour == ELEVENPM && secondHour == 0))
      {
         return true;
      }
      return false;
   }

   public static Date unmodifiableDate(Date date)
   {
      return UnmodifiableDate.unmodifiableDate(date);
   }

   public static Date unmodifiableDate(long date)
   {
      return UnmodifiableDate.unmodifiableDate(date);
   }

}

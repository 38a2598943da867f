package edu.valrotra.epo.jamaseis.time;

import edu.valrotra.epo.jamaseis.common.TimeUtilFns;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Provides methods for computation of dates, matching the dates
 *  to a long, and providing a number of ways to manipulate the date.
 */
public final class JamaseisCalendar extends TimeUtilFns
{
    /**
     * One calendar is shared by every method, and each method sets fields on it and then reads
     * them back. That is why all of them are static synchronized; an unsynchronized caller could
     * see another caller's fields.
     */
    private static final GregorianCalendar gregCal = createGregorianCalendar();
    
    /**
     * Create a date from the specified parameters. If an element is negative,
     *   it keeps the value it currently has in the shared calendar.
     * 
     * @param year The year of the date.
     * @param month The month of the date.
     * @param day The day of the date.
     * @param hour The hour of the date.
     * @param minute The minute of the date.
     * @param second The second of the date.
     * @param millisecond The millisecond of the date.
     * 
     * @return The date based off of the entered elements.
     */
    public static synchronized Date computeDate(int year, int month, int day,
                                                int hour, int minute, int second,
                                                int millisecond)
    {
        // The calendar is not cleared first, so any negative argument keeps whatever the last call
        // on the shared calendar left in that field, whichever method made it. Zero is a real
        // value, not "keep".
        if (year > -1)
            gregCal.set(Calendar.YEAR, year);

        // Calendar.MONTH is zero-based: 0 is January and 11 is December.
        if (month > -1)
            gregCal.set(Calendar.MONTH, month);
        
        if (day > -1)
            gregCal.set(Calendar.DATE, day);
        
        if (hour > -1)
            gregCal.set(Calendar.HOUR_OF_DAY, hour);
        
        if (minute > -1)
            gregCal.set(Calendar.MINUTE, minute);
        
        if (second > -1)
            gregCal.set(Calendar.SECOND, second);
        
        if (millisecond > -1)
            gregCal.set(Calendar.MILLISECOND, millisecond);

        return gregCal.getTime();
    }
    
    /**
     * Compute the day of the month or the day of the year.
     *
     * @param time The time in ms since the epoch from which to calculate
     * @param isMonth If true the day of the month is returned,
     *   otherwise the day of the year
     */
    public static synchronized int computeDay(long time, boolean isMonth)
    {
        gregCal.setTimeInMillis(time);
        if (isMonth) return gregCal.get(Calendar.DAY_OF_MONTH);
        return gregCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Convert day of year to day of month.
     *
     * @param dayOfYear The Day of year.
     * @param year Year of day.
     * @return Day of month
     */
    public static synchronized int computeDayOfMonth(int dayOfYear, int year)
    {
        // Clearing drops hour and minute fields left by earlier calls, so the date is resolved
        // from YEAR and DAY_OF_YEAR alone. Day 60 gives 29 in 2024 (Feb 29) and 1 in 2023 (Mar 1).
        gregCal.clear();
        gregCal.set(GregorianCalendar.YEAR, year);
        gregCal.set(GregorianCalendar.DAY_OF_YEAR, dayOfYear);
        return gregCal.get(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * Compute the month of the given time.
     *
     * @param time Milliseconds since the epoch
     */
    public static synchronized int computeMonth(long time)
    {
        gregCal.setTimeInMillis(time);
        return gregCal.get(Calendar.MONTH);
    }

    /**
     * Convert day of year to month.
     *
     * @param dayOfYear Day of year.
     * @param year Year of day.
     * @return Month
     */
    public static synchronized int computeMonthFromDayOfYear(int dayOfYear, int year)
    {
        // Resolved the same way; the month is zero-based. Day 60 gives 1 (February) in 2024 and 2
        // (March) in 2023.
        gregCal.clear();
        gregCal.set(GregorianCalendar.YEAR, year);
        gregCal.set(GregorianCalendar.DAY_OF_YEAR, dayOfYear);
        return gregCal.get(GregorianCalendar.MONTH);
    }

    /**
     * Compute the start of the next hour in milliseconds since Epoch
     *
     * @param time the time to compute from
     * @return The time of the next rounded to the hour.
     */
    public static synchronized long computeNextRoundedHour(long time)
    {
        gregCal.setTimeInMillis(time);
        // add carries into the day, month and year, so 23:40 gives 00:00 of the next day. An exact
        // 10:00:00.000 gives 11:00, not 10:00.
        gregCal.add(Calendar.HOUR_OF_DAY, 1);
        gregCal.set(Calendar.MINUTE, 0);
        gregCal.set(Calendar.SECOND, 0);
        gregCal.set(Calendar.MILLISECOND, 0);
        return gregCal.getTimeInMillis();
    }

    /**
     * Compute the start of the previous hour in milliseconds since Epoch
     *
     * @param time the time to compute from
     * @return The time of the previous rounded hour.
     */
    public static synchronized long computePreviousRoundedHour(long time)
    {
        gregCal.setTimeInMillis(time);
        // 10:20 gives 09:00, not 10:00, and an exact 10:00 also gives 09:00.
        gregCal.add(Calendar.HOUR_OF_DAY, -1);
        gregCal.set(Calendar.MINUTE, 0);
        gregCal.set(Calendar.SECOND, 0);
        gregCal.set(Calendar.MILLISECOND, 0);
        return gregCal.getTimeInMillis();
    }

    /**
     * Get start of day in ms from start of Jan 1, 1970
     *
     * @param time The time to compute from
     */
    public static synchronized long computeStartOfDay(long time)
    {
        gregCal.setTimeInMillis(time);
        // Midnight is taken in the shared calendar's time zone.
        gregCal.set(Calendar.HOUR_OF_DAY, 0);
        gregCal.set(Calendar.MINUTE, 0);
        gregCal.set(Calendar.SECOND, 0);
        gregCal.set(Calendar.MILLISECOND, 0);
        return gregCal.getTimeInMillis();
    }

    /**
     * Get start of time partition.
     *
     * @param time Time used to compute from
     * @param partitionLength The length of the partition in minutes
     * @return The start of the partition
     */
    public static synchronized long computeStartOfPartition(long time, int partitionLength)
    {
        gregCal.setTimeInMillis(time);
        int minute = gregCal.get(Calendar.MINUTE);
        // partitionLength must be positive; 0 throws ArithmeticException. Partitions restart each
        // hour: minute 47 with length 15 gives 45. A length of 25 gives starts 0, 25 and 50, so
        // the last one is short.
        int partitionNum = minute / partitionLength;
        gregCal.set(Calendar.SECOND, 0);
        gregCal.set(Calendar.MILLISECOND, 0);
        gregCal.set(Calendar.MINUTE, partitionNum * partitionLength);
        return gregCal.getTimeInMillis();
    }

    /**
     * Compute the start of the current hour in milliseconds since Epoch
     *
     * @param time The time to compute from
     * @return The time at the start of the current hour
     */
    public static synchronized long computeStartOfThisHour(long time)
    {
        gregCal.setTimeInMillis(time);
        gregCal.set(Calendar.MINUTE, 0);
        gregCal.set(Calendar.SECOND, 0);
        gregCal.set(Calendar.MILLISECOND, 0);
        return gregCal.getTimeInMillis();
    }
    
    /**
     * Create time in milliseconds from the specified parameters. If an
     * element is negative, the calendar's default value for it is used.
     * 
     * @param year The year of the date.
     * @param month The month of the date.
     * @param day The day of the date.
     * @param hour The hour of the date.
     * @param minute The minute of the date.
     * @param second The second of the date.
     * @param millisecond The millisecond of the date.
     * 
     * @return The time (ms since epoch) based off of the entered elements.
     */
    public static synchronized long computeTime(int year, int month, int day,
                                                int hour, int minute, int second,
                                                int millisecond)
    {
        // Unlike computeDate, this clears first, so a negative argument falls back to the cleared
        // default (1970, January, day 1, 00:00:00.000), not to an earlier call's value.
        gregCal.clear();
        
        if (year > -1)
            gregCal.set(Calendar.YEAR, year);

        if (month > -1)
            gregCal.set(Calendar.MONTH, month);
        
        if (day > -1)
            gregCal.set(Calendar.DATE, day);
        
        if (hour > -1)
            gregCal.set(Calendar.HOUR_OF_DAY, hour);
        
        if (minute > -1)
            gregCal.set(Calendar.MINUTE, minute);
        
        if (second > -1)
            gregCal.set(Calendar.SECOND, second);
        
        if (millisecond > -1)
            gregCal.set(Calendar.MILLISECOND, millisecond);

        return gregCal.getTimeInMillis();
    }

    /**
     * Determine year corresponding to time provided
     * @param time The time from which the year is to be computed
     * @return The year in number format
     */
    public static synchronized int computeYear(long time)
    {
    	gregCal.setTimeInMillis(time);
        return gregCal.get(GregorianCalendar.YEAR);
    }
    
    /**
     * This private constructor prevents the instantiation of this class. The
     *  fact that this class is final further prevents sub-classing, which
     *  further prevents instantiation.
     */
    private JamaseisCalendar() { }
}

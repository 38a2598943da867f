package com.fendalia.slinkutil;

import edu.valrotra.Fissures.seed.container.Btime;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * A time in milliseconds since the epoch with its SEED binary time (BTIME, UTC).
 *
 */
public class SeedTime
{
   /** Milliseconds per second. */
   private static final long MS_PER_SECOND = 1000L;

   /**
    * Gets the time of a SEED binary time.
    * @param bt the SEED binary time.
    * @return the time in milliseconds since the epoch (ten-thousandths of a second are
    * truncated to milliseconds).
    */
   public static long getTime(Btime bt)
   {
      // The seconds are added rather than set, so a leap second (60) runs into the next minute.
      long day = LocalDate.ofYearDay(bt.getYear(), bt.getDayOfYear()).toEpochDay();
      long seconds = ((day * 24 + bt.getHour()) * 60 + bt.getMinute()) * 60 + bt.getSecond();
      return seconds * MS_PER_SECOND + tenthMilliToMilli(bt.getTenthMill());
   }

   /**
    * Compares a SEED binary time with a time.
    * @param bt the SEED binary time.
    * @param time the time in milliseconds since the epoch.
    * @return the difference in milliseconds (the binary time minus the time), 0 if equal.
    */
   public static long isEqual(Btime bt, long time)
   {
      return getTime(bt) - time;
   }

   /**
    * Converts ten-thousandths of a second to milliseconds.
    * @param tenthMilli the ten-thousandths of a second.
    * @return the milliseconds (truncated).
    */
   public static int tenthMilliToMilli(int tenthMilli)
   {
      return tenthMilli / 10;
   }

   /** The time in milliseconds since the epoch. */
   private final long time;

   /**
    * Creates the SEED time for a time.
    * @param time the time in milliseconds since the epoch.
    */
   public SeedTime(long time)
   {
      this.time = time;
   }

   /**
    * Gets the SEED binary time.
    * @return the SEED binary time (UTC).
    */
   public Btime getBtime()
   {
      ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC);
      return new Btime(t.getYear(), t.getDayOfYear(), t.getHour(), t.getMinute(), t.getSecond(),
         (int)Math.floorMod(time, MS_PER_SECOND) * 10);
   }

   /**
    * Gets the time.
    * @return the time in milliseconds since the epoch.
    */
   public long getTime()
   {
      return time;
   }
}

// Stand-in replacement for the Fissures SEED object library (not available from a registry): only the members this project calls.
package edu.valrotra.Fissures.seed.container;

import edu.valrotra.Fissures.seed.exception.SeedException;

/**
 * A SEED binary time (BTIME, UTC): year, day of year, hour, minute, second and ten-thousandths
 * of a second.
 */
public class Btime
{
   private final int year;
   private final int dayOfYear;
   private final int hour;
   private final int minute;
   private final int second;
   private final int tenthMill;

   /**
    * @param year the year, e.g. 2024
    * @param dayOfYear the day of the year, 1 to 366
    * @param hour the hour, 0 to 23
    * @param minute the minute, 0 to 59
    * @param second the second, 0 to 60 (60 for a leap second)
    * @param tenthMill the ten-thousandths of a second, 0 to 9999
    */
   public Btime(int year, int dayOfYear, int hour, int minute, int second, int tenthMill)
   {
      this.year = year;
      this.dayOfYear = dayOfYear;
      this.hour = hour;
      this.minute = minute;
      this.second = second;
      this.tenthMill = tenthMill;
   }

   /**
    * Parses the SEED time text "YYYY,DDD,HH:MM:SS.FFFF"; the parts after the year may be left
    * out.
    * @param text the time text
    * @throws SeedException if the text is not a SEED time
    */
   public Btime(String text) throws SeedException
   {
      int[] values = { 0, 1, 0, 0, 0, 0 };
      String[] parts = text.trim().split("[,:.]");
      try
      {
         for (int i = 0; i < parts.length && i < values.length; i++)
         {
            // the fraction is read as ten-thousandths, so ".5" is 5000
            values[i] = Integer.parseInt(i == 5 ? (parts[i] + "000").substring(0, 4) : parts[i]);
         }
      }
      catch (NumberFormatException ex)
      {
         throw new SeedException("invalid SEED time: " + text);
      }
      year = values[0];
      dayOfYear = values[1];
      hour = values[2];
      minute = values[3];
      second = values[4];
      tenthMill = values[5];
   }

   public int getYear()
   {
      return year;
   }

   public int getDayOfYear()
   {
      return dayOfYear;
   }

   public int getHour()
   {
      return hour;
   }

   public int getMinute()
   {
      return minute;
   }

   public int getSecond()
   {
      return second;
   }

   public int getTenthMill()
   {
      return tenthMill;
   }

   /**
    * @return the SEED time text "YYYY,DDD,HH:MM:SS.FFFF"
    */
   @Override
   public String toString()
   {
      return String.format("%04d,%03d,%02d:%02d:%02d.%04d", year, dayOfYear, hour, minute, second,
         tenthMill);
   }
}

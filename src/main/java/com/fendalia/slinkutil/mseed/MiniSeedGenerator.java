package com.fendalia.slinkutil.mseed;

/**
 * Time stamp helpers for generating miniSEED records.
 *
 */
public class MiniSeedGenerator
{
   /**
    * Gets the time stamp of a sample.
    * @param startTime the time stamp (ms) of the first sample.
    * @param index the index of the sample.
    * @param delta the time in milliseconds between samples.
    * @return the time stamp; the offset is rounded to the nearest millisecond, so a sample
    * rate worked out from two time stamps stays close to 1000 / delta.
    */
   public static long getTimeStamp(long startTime, int index, double delta)
   {
      return startTime + Math.round(index * delta);
   }

   /**
    * A private constructor; this class only has static methods.
    */
   private MiniSeedGenerator()
   {
   }
}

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
    * @return the time stamp; the offset is truncated to whole milliseconds as
    * {@link com.fendalia.slinkutil.SampleUtils#getTimeStamp(long, int, double, int)} does.
    */
   public static long getTimeStamp(long startTime, int index, double delta)
   {
      return startTime + (long)(index * delta);
   }

   /**
    * A private constructor; this class only has static methods.
    */
   private MiniSeedGenerator()
   {
   }
}

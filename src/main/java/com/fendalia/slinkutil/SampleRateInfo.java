package com.fendalia.slinkutil;

import com.fendalia.slinkutil.seisFile.mseed.DataHeader;

/**
 * Sample rate information.
 *
 */
public class SampleRateInfo 
{

   /** Sample rate factor. */
   private final short factor;

   /** Sample rate multiplier. */
   private final short multiplier;

   /**
    * Get the  sample rate.
    * @param factor the sample rate factor.
    * @param multiplier the sample rate multiplier.
    * @return the sample rate.
    */
   public static double getSampleRate(double factor, double multiplier) 
   {
      return (DataHeader.getSampleRate(factor, multiplier));
   }

   /**
    * Gets the sample rate.
    * @param dataInfo the IDataInfo object.
    * @return the sample rate.
    */
   public static double getSampleRate(IDataInfo dataInfo)
   {
      return (getSampleRate(
         dataInfo.getFirstTimeStamp(), dataInfo.getLastTimeStamp(),
         dataInfo.getNumSamples()));
   }

   /**
    * Gets the sample rate for the specified start and end times and the
    * number of samples.
    * @param startTime start time (ms) of the data samples.
    * @param endTime end time (ms) of the data samples.
    * @param numSamples number of data samples.
    * @return the sample rate.
    */
   public static double getSampleRate(
      long startTime, long endTime, int numSamples) 
   {
      // The rate counts intervals, not samples. For example, 101 samples from 0 to 1000 ms gives
      // 100 / 1.0 = 100 Hz. With equal start and end times the double division yields Infinity, or
      // NaN for one sample, instead of throwing.
      return ((double)(numSamples-1)/((double)(endTime-startTime)/
         1000.0));
   }

   /**
    * Gets the sample rate for the specified start and end times and the
    * number of samples.
    * @param startTime start time (ms) of the data samples.
    * @param endTime end time (ms) of the data samples.
    * @param numSamples number of data samples.
    * @return the sample rate.
    */
   public static double getSampleRate(SeedTime startTime, SeedTime endTime,
      int numSamples) {
      return (getSampleRate(startTime.getTime(), endTime.getTime(), numSamples));
   }

   /**
    * Constructor method that generates the SampleRateInfo object from the
    * specified sample rate.
    * @param sampleRate SEED sample rate.
    */
   public SampleRateInfo(double sampleRate) 
   {
      short factor;
      short muliplier = 1;

      // Rates below 1 Hz are stored as a negative factor equal to the period in seconds, truncated
      // by the cast. For example, 0.1 Hz gives factor -10 and 0.3 Hz gives -3.
      if ((sampleRate > 0) && (sampleRate < 1)) {
         factor = (short)(- 1.0 / sampleRate);
      } else {
         // Whole-number rates keep multiplier 1, for example 40.0 gives (40, 1).
         if (sampleRate != (short)sampleRate) {
            // need non-zero fraction
            while (sampleRate < (Short.MAX_VALUE / (muliplier * 10))) {
               muliplier *= 10; // try 10, 100, 1000, 10000
            }
            if (muliplier != 1) {
               sampleRate *= muliplier;
               // A negative multiplier means the factor is divided by its magnitude: 25000 / 10000
               // = 2.5.
               muliplier *= -1;
            }
         }
         // The cast to short truncates any fraction that was not scaled away.
         factor = (short)sampleRate;
      }

      this.factor = factor;
      this.multiplier = muliplier;
   }

   /**
    * Constructor method that generates the SampleRateInfo object from the
    * specified sample rate factor and multiplier values.
    * @param factor the sample rate factor.
    * @param multiplier the sample rate multiplier.
    */
   public SampleRateInfo(short factor, short multiplier) {
      this.factor = factor;
      this.multiplier = multiplier;
   }

   /**
    * Gets the sample rate Blockette 1000.
    * @return the sample rate Blockette 1000.
    */
   public double getSampleRate() 
   {
      return (getSampleRate(factor, multiplier));
   }

   /**
    * Gets the sample rate factor.
    * @return the sample rate factor.
    */
   public short getSampleRateFactor() 
   {
      return (factor);
   }

   /**
    * Gets the sample rate multiplier.
    * @return the sample rate multiplier.
    */
   public short getSampleRateMultiplier() 
   {
      return (multiplier);
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() 
   {
      return (getSampleRate() +" ("+factor+", "+multiplier+")");
   }
}

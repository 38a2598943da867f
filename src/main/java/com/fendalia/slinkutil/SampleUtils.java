package com.fendalia.slinkutil;

/**
 * Sample utilities class.
 *
 */

public class SampleUtils {

   /** Scaling factor for milliseconds. */
   protected static final double NUM_MILLISECONDS_IN_SECOND = (double)1000;

   /**
    * Gets the delta time in milliseconds that applies to
    * each data sample (calculated by data sample rate).
    * @param rate The data sample rate.
    * @return the delta time in milliseconds.
    */
   public static double getDelta(double rate)
   {
      // Milliseconds per sample is 1000 / rate, for example 50 Hz gives 20 ms. A rate of zero
      // gives Infinity.
      return (Math.pow(rate, (double)-1)*NUM_MILLISECONDS_IN_SECOND);
   }

   /**
    * Gets the delta time in milliseconds that applies to each data sample
    * (calculated by data sample rate).
    * @param startTime the start time in ms
    * @param endTime the start time in ms
    * @param numSamples the number of samples
    * @return the delta time in milliseconds.
    */
   public static double getDelta(long startTime, long endTime, int numSamples)
   {
      double delta;
      // With zero or one sample there is no interval, so delta is 0. Otherwise, for example, 0 to
      // 1000 ms with 11 samples gives 1000 / 10 = 100 ms.
      if (numSamples <= 1)
         delta = 0;
      else
         delta = (double)(endTime-startTime)/(numSamples-1);
      return (delta);
   }

   /**
    * Gets the end time for the specified start time and end time.
    * @param startTime Start time in milliseconds.
    * @param endTime End time in milliseconds.
    * @return the end time.
    * @throws IllegalArgumentException if an argument is invalid.
    */
   public static long getEndTime(long startTime, long endTime)
   throws IllegalArgumentException
   {
      // Only validates. The end time is returned unchanged, and an end equal to the start is
      // accepted.
      if (startTime < 0)
         throw new IllegalArgumentException("invalid start time: "+startTime);
      if (endTime < startTime)
         throw new IllegalArgumentException("invalid end time: "+endTime+
            " (startTime="+startTime+")");
      return (endTime);
}

   /**
    * Gets the last timestamp for the specified start time and delta time.
    * @param startTime Start time in milliseconds.
    * @param numSamples the number of samples
    * @param delta Delta time in milliseconds that applies to each data
    * sample (calculated by data sample rate).
    * @return the last timestamp.
    */
   public static long getLastTimeStamp(long startTime, int numSamples, double delta)
   {
      long timeStamp;
      // Zero samples gives 0, not startTime.
      if (numSamples == 0)
         timeStamp = 0;
      else {
         // The last sample index is numSamples - 1.
         timeStamp = getTimeStamp(startTime, numSamples, delta, numSamples-1);
      }
      return (timeStamp);
   }

   /**
    * Gets the data sample rate for the specified delta time in milliseconds.
    * @param delta the delta time in milliseconds.
    * @return the data sample rate.
    */
   public static double getSamplingRate(double delta)
   {
      // Inverse of getDelta(double): 20 ms gives 1 / 0.02 = 50 Hz.
      return (Math.pow(delta/NUM_MILLISECONDS_IN_SECOND, (double)-1));
   }

   /**
    * Gets the timestamp for the specified index to the data sample.
    * @param startTime Start time in milliseconds.
    * @param numSamples the number of samples
    * @param delta Delta time in milliseconds that applies to each data
    * sample (calculated by data sample rate).
    * @param index index into the data sample.
    * @return the timestamp.
    * @throws IndexOutOfBoundsException - if the index is out of range
    * (index {@literal <} 0 || index {@literal >=} value)
    */
   public static long getTimeStamp(long startTime, int numSamples, double delta, int index)
   {
      long timeStamp;
      // With zero samples the result is 0 for any index, and index 0 returns startTime; neither
      // case checks the index.
      if (numSamples == 0)
         timeStamp = 0;
      else if (index == 0)
         timeStamp = startTime;
      else {
         validateIndex(index, numSamples);
         // The offset is truncated toward zero. For example, index 3 with delta 33.333 ms adds 99
         // ms.
         timeStamp = startTime+(long)(index*delta);
      }
      return (timeStamp);
   }

   /**
    * Validates the index value is between 0 and the number of samples - 1.
    * @param index index to validate.
    * @param numSamples number of samples.
    * @throws IndexOutOfBoundsException if the index is out of range
    * (index {@literal <} 0 || index {@literal >=} value)
    */
   public static void validateIndex(int index, int numSamples)
   {
      if (index < 0 || index >= numSamples)
         throw new IndexOutOfBoundsException(
            "invalid index: "+index+" ("+numSamples+")");
   }
}

package edu.valrotra.epo.jamaseis.common;

/**
 * A sample value with its epoch time in milliseconds.
 */
public final class TimeSample implements ITimeSample
{
   private final long time;

   private final float value;

   public TimeSample(long time, float value)
   {
      this.time = time;
      this.value = value;
   }

   @Override
   public long getTime()
   {
      return time;
   }

   @Override
   public float getValue()
   {
      return value;
   }
}

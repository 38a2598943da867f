// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.timeseries.model;

import java.util.Date;
import java.util.List;

/**
 * A continuous run of samples of one channel. The samples are held as the list type named by {@link #getType()};
 * the getter of another type returns {@code null}.
 */
public class Segment
{
   /**
    * The sample type of a segment.
    */
   public enum Type
   {
      DOUBLE, FLOAT, INT24, INTEGER, SHORT
   }

   private final Type type;
   private final List<? extends Number> data;
   private final Date startTime;
   private final Date endTime;
   private final double samplerate;

   /**
    * @param type the sample type; the elements of data must be of that type (Integer for INT24)
    * @param data the samples
    * @param startTime the time of the first sample
    * @param endTime the time of the last sample
    * @param samplerate the sample rate in Hz
    */
   public Segment(final Type type, final List<? extends Number> data, final Date startTime, final Date endTime,
         final double samplerate)
   {
      this.type = type;
      this.data = data;
      this.startTime = startTime;
      this.endTime = endTime;
      this.samplerate = samplerate;
   }

   public Type getType()
   {
      return type;
   }

   public int getSampleCount()
   {
      return data.size();
   }

   @SuppressWarnings("unchecked")
   public List<Double> getDoubleData()
   {
      return type == Type.DOUBLE ? (List<Double>) data : null;
   }

   @SuppressWarnings("unchecked")
   public List<Float> getFloatData()
   {
      return type == Type.FLOAT ? (List<Float>) data : null;
   }

   @SuppressWarnings("unchecked")
   public List<Integer> getIntData()
   {
      return type == Type.INTEGER || type == Type.INT24 ? (List<Integer>) data : null;
   }

   @SuppressWarnings("unchecked")
   public List<Short> getShortData()
   {
      return type == Type.SHORT ? (List<Short>) data : null;
   }

   public Date getStartTime()
   {
      return startTime;
   }

   public Date getEndTime()
   {
      return endTime;
   }

   public double getSamplerate()
   {
      return samplerate;
   }
}

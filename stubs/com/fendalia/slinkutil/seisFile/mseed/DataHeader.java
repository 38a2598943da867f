// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

import edu.valrotra.Fissures.seed.container.Btime;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The 48-byte fixed section of a data record header.
 */
public class DataHeader
{
   /** The size of the fixed section in bytes. */
   static final int SIZE = 48;

   /**
    * Gets the sample rate from the SEED sample rate factor and multiplier: a positive value
    * multiplies, a negative one divides.
    * @param factor the sample rate factor
    * @param multiplier the sample rate multiplier
    * @return the sample rate in Hz, 0 if either value is 0
    */
   public static double getSampleRate(double factor, double multiplier)
   {
      if (factor == 0 || multiplier == 0)
      {
         return 0;
      }
      return (factor > 0 ? factor : -1 / factor) * (multiplier > 0 ? multiplier : -1 / multiplier);
   }

   /**
    * Reads the fixed section of a data record header.
    * @param bb the record, in the byte order of its header
    * @return the header
    * @throws SeedFormatException if the record is not a data record
    */
   static DataHeader read(ByteBuffer bb) throws SeedFormatException
   {
      char type = (char)bb.get(6);
      if ("DRQM".indexOf(type) < 0)
      {
         throw new SeedFormatException("not a miniSEED data record (quality indicator '" + type + "')");
      }
      int sequenceNum;
      try
      {
         sequenceNum = Integer.parseInt(getText(bb, 0, 6));
      }
      catch (NumberFormatException ex)
      {
         sequenceNum = 0;
      }
      DataHeader h = new DataHeader(sequenceNum, type, bb.get(7) == '*');
      h.station = getText(bb, 8, 5);
      h.location = getText(bb, 13, 2);
      h.channel = getText(bb, 15, 3);
      h.network = getText(bb, 18, 2);
      h.startBtime = new Btime(bb.getShort(20) & 0xFFFF, bb.getShort(22) & 0xFFFF, bb.get(24) & 0xFF,
         bb.get(25) & 0xFF, bb.get(26) & 0xFF, bb.getShort(28) & 0xFFFF);
      h.numSamples = bb.getShort(30) & 0xFFFF;
      h.sampleRateFactor = bb.getShort(32);
      h.sampleRateMultiplier = bb.getShort(34);
      h.activityFlags = bb.get(36);
      h.ioClockFlags = bb.get(37);
      h.dataQualityFlags = bb.get(38);
      h.numBlockettes = bb.get(39);
      h.timeCorrection = bb.getInt(40);
      h.dataOffset = bb.getShort(44) & 0xFFFF;
      h.dataBlocketteOffset = bb.getShort(46) & 0xFFFF;
      return h;
   }

   private static String getText(ByteBuffer bb, int offset, int length)
   {
      byte[] b = new byte[length];
      bb.get(offset, b);
      return new String(b, StandardCharsets.US_ASCII).trim();
   }

   private static void writeText(DataOutput out, String s, int length) throws IOException
   {
      // left-justified, padded with spaces
      for (int i = 0; i < length; i++)
      {
         out.writeByte(i < s.length() ? s.charAt(i) : ' ');
      }
   }

   private final int sequenceNum;
   private final char typeCode;
   private final boolean continuation;
   private String station = "";
   private String location = "";
   private String channel = "";
   private String network = "";
   private Btime startBtime = new Btime(1970, 1, 0, 0, 0, 0);
   private int numSamples;
   private short sampleRateFactor;
   private short sampleRateMultiplier;
   private byte activityFlags;
   private byte ioClockFlags;
   private byte dataQualityFlags;
   private byte numBlockettes;
   private int timeCorrection;
   private int dataOffset;
   private int dataBlocketteOffset;

   /**
    * @param sequenceNum the sequence number
    * @param typeCode the data quality indicator ('D', 'R', 'Q' or 'M')
    * @param continuation true to mark a continuation record
    */
   public DataHeader(int sequenceNum, char typeCode, boolean continuation)
   {
      this.sequenceNum = sequenceNum;
      this.typeCode = typeCode;
      this.continuation = continuation;
   }

   public String getStationIdentifier()
   {
      return station;
   }

   public String getLocationIdentifier()
   {
      return location;
   }

   public String getChannelIdentifier()
   {
      return channel;
   }

   public String getNetworkCode()
   {
      return network;
   }

   public Btime getStartBtime()
   {
      return startBtime;
   }

   /**
    * @return the number of samples (unsigned)
    */
   public int getNumSamples()
   {
      return numSamples;
   }

   /**
    * @return the sample rate in Hz
    */
   public double getSampleRate()
   {
      return getSampleRate(sampleRateFactor, sampleRateMultiplier);
   }

   public short getSampleRateFactor()
   {
      return sampleRateFactor;
   }

   public short getSampleRateMultiplier()
   {
      return sampleRateMultiplier;
   }

   /**
    * @return the offset of the data in the record, 0 if there is none
    */
   int getDataOffset()
   {
      return dataOffset;
   }

   /**
    * @return the offset of the first blockette in the record, 0 if there is none
    */
   int getDataBlocketteOffset()
   {
      return dataBlocketteOffset;
   }

   public void setStationIdentifier(String station)
   {
      this.station = station;
   }

   public void setLocationIdentifier(String location)
   {
      this.location = location;
   }

   public void setChannelIdentifier(String channel)
   {
      this.channel = channel;
   }

   public void setNetworkCode(String network)
   {
      this.network = network;
   }

   public void setStartBtime(Btime startBtime)
   {
      this.startBtime = startBtime;
   }

   public void setIOClockFlags(byte ioClockFlags)
   {
      this.ioClockFlags = ioClockFlags;
   }

   public void setSampleRateFactor(short sampleRateFactor)
   {
      this.sampleRateFactor = sampleRateFactor;
   }

   public void setSampleRateMultiplier(short sampleRateMultiplier)
   {
      this.sampleRateMultiplier = sampleRateMultiplier;
   }

   public void setNumBlockettes(byte numBlockettes)
   {
      this.numBlockettes = numBlockettes;
   }

   /**
    * @param numSamples the number of samples (unsigned)
    */
   public void setNumSamples(short numSamples)
   {
      this.numSamples = numSamples & 0xFFFF;
   }

   /**
    * @param dataBlocketteOffset the offset of the first blockette in the record
    */
   public void setDataBlocketteOffset(short dataBlocketteOffset)
   {
      this.dataBlocketteOffset = dataBlocketteOffset & 0xFFFF;
   }

   /**
    * Writes the fixed section (big-endian).
    * @param out the output
    * @param dataOffset the offset of the data in the record
    * @throws IOException if an I/O error occurs
    */
   void write(DataOutput out, int dataOffset) throws IOException
   {
      out.writeBytes(String.format("%06d", sequenceNum % 1000000));
      out.writeByte(typeCode);
      out.writeByte(continuation ? '*' : ' ');
      writeText(out, station, 5);
      writeText(out, location, 2);
      writeText(out, channel, 3);
      writeText(out, network, 2);
      out.writeShort(startBtime.getYear());
      out.writeShort(startBtime.getDayOfYear());
      out.writeByte(startBtime.getHour());
      out.writeByte(startBtime.getMinute());
      out.writeByte(startBtime.getSecond());
      out.writeByte(0);
      out.writeShort(startBtime.getTenthMill());
      out.writeShort(numSamples);
      out.writeShort(sampleRateFactor);
      out.writeShort(sampleRateMultiplier);
      out.writeByte(activityFlags);
      out.writeByte(ioClockFlags);
      out.writeByte(dataQualityFlags);
      out.writeByte(numBlockettes);
      out.writeInt(timeCorrection);
      out.writeShort(dataOffset);
      out.writeShort(dataBlocketteOffset);
   }
}

// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Blockette 1001, the data extension blockette: timing quality and Steim frame count.
 */
public class Blockette1001 extends Blockette
{
   private byte timingQuality;

   private byte frameCount;

   public Blockette1001()
   {
   }

   /**
    * @param frameCount the number of Steim frames in the record
    */
   public void setFrameCount(byte frameCount)
   {
      this.frameCount = frameCount;
   }

   /**
    * @param timingQuality the timing quality, 0 to 100 percent
    */
   public void setTimingQuality(byte timingQuality)
   {
      this.timingQuality = timingQuality;
   }

   @Override
   int getSize()
   {
      return 8;
   }

   @Override
   void write(DataOutput out, int nextOffset) throws IOException
   {
      out.writeShort(1001);
      out.writeShort(nextOffset);
      out.writeByte(timingQuality);
      out.writeByte(0);  // microseconds
      out.writeByte(0);  // reserved
      out.writeByte(frameCount);
   }

   @Override
   public String toString()
   {
      return "Blockette1001 timing quality=" + timingQuality + "%, frame count=" + frameCount;
   }
}

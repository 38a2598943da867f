// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Blockette 1000, the data only SEED blockette: encoding format, word order and record length.
 */
public class Blockette1000 extends Blockette
{
   /**
    * Reads the fields of a blockette 1000.
    * @param bb the record, in the byte order of its header
    * @param offset the offset of the blockette in the record
    * @return the blockette
    */
   static Blockette1000 read(ByteBuffer bb, int offset)
   {
      Blockette1000 b = new Blockette1000();
      b.encodingFormat = bb.get(offset + 4);
      b.wordOrder = bb.get(offset + 5);
      b.dataRecordLength = bb.get(offset + 6);
      return b;
   }

   private byte encodingFormat;

   private byte wordOrder = 1;

   private byte dataRecordLength = 9;

   public Blockette1000()
   {
   }

   /**
    * @return the encoding format of the data (e.g. 10 Steim1, 11 Steim2)
    */
   byte getEncodingFormat()
   {
      return encodingFormat;
   }

   /**
    * @return the word order of the data: 0 little-endian, 1 big-endian
    */
   byte getWordOrder()
   {
      return wordOrder;
   }

   /**
    * @return the record length as the exponent of a power of 2
    */
   byte getDataRecordLength()
   {
      return dataRecordLength;
   }

   /**
    * @param dataRecordLength the record length as the exponent of a power of 2 (9 is 512 bytes)
    */
   public void setDataRecordLength(byte dataRecordLength)
   {
      this.dataRecordLength = dataRecordLength;
   }

   /**
    * @param encodingFormat the encoding format of the data
    */
   public void setEncodingFormat(byte encodingFormat)
   {
      this.encodingFormat = encodingFormat;
   }

   /**
    * @param wordOrder the word order of the data: 0 little-endian, 1 big-endian
    */
   public void setWordOrder(byte wordOrder)
   {
      this.wordOrder = wordOrder;
   }

   @Override
   int getSize()
   {
      return 8;
   }

   @Override
   void write(DataOutput out, int nextOffset) throws IOException
   {
      out.writeShort(1000);
      out.writeShort(nextOffset);
      out.writeByte(encodingFormat);
      out.writeByte(wordOrder);
      out.writeByte(dataRecordLength);
      out.writeByte(0);
   }
}

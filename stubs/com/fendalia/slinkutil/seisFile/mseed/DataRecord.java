// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A miniSEED data record: header, blockettes and data.
 */
public class DataRecord extends SeedRecord
{
   /** Steim data starts on a frame boundary; other data is placed there too. */
   private static final int FRAME_SIZE = 64;

   private final DataHeader header;

   private final List<Blockette> blockettes = new ArrayList<>();

   private byte[] data = new byte[0];

   private int recordSize = 512;

   /**
    * @param header the fixed header section
    */
   public DataRecord(DataHeader header)
   {
      this.header = header;
   }

   /**
    * @param blockette a blockette to add after the ones already added
    */
   public void addBlockette(Blockette blockette)
   {
      blockettes.add(blockette);
   }

   /**
    * @return the encoded data bytes
    */
   public byte[] getData()
   {
      return data;
   }

   private Blockette1000 getBlockette1000() throws SeedFormatException
   {
      for (Blockette b : blockettes)
      {
         if (b instanceof Blockette1000)
         {
            return (Blockette1000)b;
         }
      }
      throw new SeedFormatException("no blockette 1000 in the record");
   }

   /**
    * @return the encoding format of the data (blockette 1000)
    * @throws SeedFormatException if there is no blockette 1000
    */
   public byte getEncodingFormat() throws SeedFormatException
   {
      return getBlockette1000().getEncodingFormat();
   }

   /**
    * @return the fixed header section
    */
   public DataHeader getHeader()
   {
      return header;
   }

   /**
    * @return true if the data words are little-endian (blockette 1000 word order 0), so a
    * decoder must swap them
    * @throws SeedFormatException if there is no blockette 1000
    */
   public boolean isSwapBytes() throws SeedFormatException
   {
      return getBlockette1000().getWordOrder() == 0;
   }

   /**
    * @param data the encoded data bytes
    */
   public void setData(byte[] data)
   {
      this.data = data;
   }

   /**
    * @param recordSize the record size in bytes
    */
   public void setRecordSize(int recordSize)
   {
      this.recordSize = recordSize;
   }

   /**
    * Writes the record (big-endian), padded with zeros to the record size.
    * @param out the output
    * @throws IOException if an I/O error occurs
    * @throws IllegalArgumentException if the data do not fit in the record
    */
   public void write(DataOutputStream out) throws IOException
   {
      int blocketteOffset = header.getDataBlocketteOffset();
      int end = Math.max(blocketteOffset, DataHeader.SIZE);
      for (Blockette b : blockettes)
      {
         end += b.getSize();
      }
      int dataOffset = (end + FRAME_SIZE - 1) / FRAME_SIZE * FRAME_SIZE;
      if (dataOffset + data.length > recordSize)
      {
         throw new IllegalArgumentException("data (" + data.length + " bytes at " + dataOffset
            + ") do not fit in a record of " + recordSize + " bytes");
      }
      header.write(out, data.length == 0 ? 0 : dataOffset);
      int position = DataHeader.SIZE;
      position = pad(out, position, blocketteOffset);
      for (int i = 0; i < blockettes.size(); i++)
      {
         Blockette b = blockettes.get(i);
         int next = position + b.getSize();
         b.write(out, i + 1 < blockettes.size() ? next : 0);
         position = next;
      }
      position = pad(out, position, dataOffset);
      out.write(data);
      pad(out, position + data.length, recordSize);
   }

   private static int pad(DataOutputStream out, int position, int to) throws IOException
   {
      for (; position < to; position++)
      {
         out.writeByte(0);
      }
      return position;
   }
}

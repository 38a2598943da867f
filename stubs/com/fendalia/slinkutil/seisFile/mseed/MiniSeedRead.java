// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads successive miniSEED data records (of any power-of-2 length given by blockette 1000, in
 * either byte order) from bytes or a stream.
 */
public class MiniSeedRead implements Closeable
{
   private final DataInputStream input;

   /** Holds the record being read; grows to the record length. */
   private byte[] buf;

   private byte[] messageDataArray;

   /**
    * Reads the records held in the array.
    * @param bytes the records
    */
   public MiniSeedRead(byte[] bytes)
   {
      this(new byte[bytes.length], new ByteArrayInputStream(bytes));
   }

   /**
    * Reads the records of a stream.
    * @param buf an array to read records into (a larger one is made when a record needs it)
    * @param in the stream
    */
   public MiniSeedRead(byte[] buf, InputStream in)
   {
      this.buf = buf;
      input = new DataInputStream(in);
   }

   @Override
   public void close() throws IOException
   {
      input.close();
   }

   /**
    * @return the input records are read from (over an array, reset() goes back to its start)
    */
   public DataInputStream getInput()
   {
      return input;
   }

   /**
    * @return the bytes of the record last read by {@link #getNextRecord()}
    */
   public byte[] getMessageDataArray()
   {
      return messageDataArray;
   }

   /**
    * Reads the next record.
    * @return the record
    * @throws java.io.EOFException at the end of the input
    * @throws SeedFormatException if the bytes are not a miniSEED data record
    * @throws IOException if an I/O error occurs
    */
   public SeedRecord getNextRecord() throws SeedFormatException, IOException
   {
      int length = fill(0, DataHeader.SIZE);
      // the year tells the byte order of the header
      ByteOrder order = ByteOrder.BIG_ENDIAN;
      int year = ByteBuffer.wrap(buf).getShort(20) & 0xFFFF;
      if (year < 1900 || year > 2500)
      {
         order = ByteOrder.LITTLE_ENDIAN;
      }
      DataHeader header = DataHeader.read(ByteBuffer.wrap(buf).order(order));
      DataRecord record = new DataRecord(header);
      Blockette1000 b1000 = null;
      int offset = header.getDataBlocketteOffset();
      while (offset != 0 && b1000 == null)
      {
         if (offset < DataHeader.SIZE)
         {
            throw new SeedFormatException("bad blockette offset: " + offset);
         }
         length = fill(length, offset + 8);
         ByteBuffer bb = ByteBuffer.wrap(buf).order(order);
         int type = bb.getShort(offset) & 0xFFFF;
         int next = bb.getShort(offset + 2) & 0xFFFF;
         if (type == 1000)
         {
            b1000 = Blockette1000.read(bb, offset);
            record.addBlockette(b1000);
         }
         else if (next != 0 && next <= offset)
         {
            throw new SeedFormatException("bad blockette chain at " + offset + ": next " + next);
         }
         offset = next;
      }
      if (b1000 == null)
      {
         throw new SeedFormatException("no blockette 1000 in the record");
      }
      int recordLength = 1 << b1000.getDataRecordLength();
      if (recordLength < length)
      {
         throw new SeedFormatException("bad record length: " + recordLength);
      }
      fill(length, recordLength);
      record.setRecordSize(recordLength);
      int dataOffset = header.getDataOffset();
      if (dataOffset > 0 && dataOffset < recordLength)
      {
         record.setData(Arrays.copyOfRange(buf, dataOffset, recordLength));
      }
      messageDataArray = Arrays.copyOf(buf, recordLength);
      return record;
   }

   /**
    * Reads bytes of the current record up to the given length.
    * @param length the number of bytes read so far
    * @param to the number of bytes wanted
    * @return the number of bytes read so far
    * @throws IOException if an I/O error occurs or the input ends
    */
   private int fill(int length, int to) throws IOException
   {
      if (to <= length)
      {
         return length;
      }
      if (to > buf.length)
      {
         buf = Arrays.copyOf(buf, to);
      }
      input.readFully(buf, length, to - length);
      return to;
   }
}

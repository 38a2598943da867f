/*
 * Writes a string, a long, a float and two byte arrays through NetworkOutputStream, and reads them
 * back in the same order with NetworkInputStream.
 */
package edu.valrotra.epo.jamaseis.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class NetworkOutputStreamTest
{
   @Test
   void readsBackWhatIsWritten() throws Exception
   {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final NetworkOutputStream out = new NetworkOutputStream(bytes);
      out.writeString("S_AB_00_BHZ");
      out.writeLong(-2L);
      out.writeFloat(1.5f);
      out.writeSamples(new byte[] {1, -2, 3});
      // writeBytes with a length of 2 sends only the first two bytes, and the reader gets them
      // through readSamples, the same call that reads what writeSamples wrote.
      out.writeBytes(new byte[] {4, 5, 6}, 2);
      out.flush();
      final NetworkInputStream in = new NetworkInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      assertEquals("S_AB_00_BHZ", in.readString());
      assertEquals(-2L, in.readLong());
      assertEquals(1.5f, in.readFloat());
      assertArrayEquals(new byte[] {1, -2, 3}, in.readSamples());
      assertArrayEquals(new byte[] {4, 5}, in.readSamples());
   }
}

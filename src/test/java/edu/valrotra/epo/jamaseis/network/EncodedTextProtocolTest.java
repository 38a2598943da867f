/*
 * Writes an int, a boolean, a string and a long through EncodedTextProtocolOutput, and reads them
 * back in the same order through EncodedTextProtocolInput. It also checks the exact text the int
 * is written as.
 */
package edu.valrotra.epo.jamaseis.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class EncodedTextProtocolTest
{
   @Test
   void valuesRoundTrip() throws Exception
   {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final EncodedTextProtocolOutput out = new EncodedTextProtocolOutput(bytes);
      out.writeInt(-123456);
      out.writeBoolean(true);
      out.writeString("AM_R1234");
      out.writeLong(Long.MIN_VALUE + 7);
      // flush pushes any buffered text into bytes before it is inspected.
      out.flush();
      // an int is 6 characters of unpadded Base64
      assertEquals("//4dwA", bytes.toString("US-ASCII").substring(0, 6));
      // Values are read in the order they were written, because the input carries them in
      // sequence.
      final EncodedTextProtocolInput in = new EncodedTextProtocolInput(new ByteArrayInputStream(bytes.toByteArray()));
      assertEquals(-123456, in.readInt());
      assertTrue(in.readBoolean());
      assertEquals("AM_R1234", in.readString());
      assertEquals(Long.MIN_VALUE + 7, in.readLong());
   }
}

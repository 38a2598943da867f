/*
 * Checks that a default NtpMessage serializes to a 48-byte packet, and that fractional timestamps
 * written at offsets 32 and 40 parse back as the receive and transmit timestamps.
 */
package edu.valrotra.epo.jamaseis.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NtpMessageTest
{
   @Test
   void timestampsSurviveTheMessage()
   {
      final NtpMessage request = new NtpMessage();
      final byte[] array = request.toByteArray();
      assertEquals(48, array.length);
      assertEquals(0x23, array[0]); // version 4, client mode
      // today's seconds since 1900 are above 2^31 and must not turn negative
      NtpMessage.encodeTimestamp(array, 32, 3900000000.25);
      // The half second checks that the fractional part survives alongside the whole seconds.
      NtpMessage.encodeTimestamp(array, 40, 2208988800.5);
      final NtpMessage reply = new NtpMessage(array);
      assertEquals(3900000000.25, reply.receiveTimestamp, 1e-6);
      assertEquals(2208988800.5, reply.transmitTimestamp, 1e-6);
      // The originate field was never written, so it must read back as zero.
      assertEquals(0.0, reply.originateTimestamp);
   }
}

/*
 * Checks that samples come back unchanged after a round trip: from a MemorySegment through
 * DataConverter.makeDataMessage, then back through DataConverter.makeSegment, using values wide
 * enough to need large bit widths.
 */
package edu.valrotra.epo.jamaseis.datamanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class DataConverterTest
{
   @Test
   void wideSamplesComeBackFromTheDataMessage()
   {
      // bit widths 27 and 32, as large counts pack them
      for (int[] samples : new int[][] { { 1 << 25, -3, 5, -7, 1000, -3, 77, 9 }, { Integer.MIN_VALUE, 7, -1, 42, 0 } })
      {
         // The end time is 10 ms per sample after the first, so the 8-sample set ends at 70 ms.
         final Segment segment = MemorySegment.makeSegment(0L, (samples.length - 1) * 10L, 0.01, samples);
         final Segment back = DataConverter.makeSegment(DataConverter.makeDataMessage(segment));
         final int[] decoded = new int[samples.length];
         back.copy(0, decoded, 0, samples.length);
         assertArrayEquals(samples, decoded);
      }
   }
}

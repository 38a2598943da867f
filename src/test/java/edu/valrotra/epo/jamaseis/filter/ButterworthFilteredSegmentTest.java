package edu.valrotra.epo.jamaseis.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.valrotra.epo.jamaseis.datamanager.MemorySegment;
import edu.valrotra.epo.jamaseis.datamanager.Segment;

import org.junit.jupiter.api.Test;

class ButterworthFilteredSegmentTest
{
   /** 10 s at 100 samples/s: an offset of 1 plus a 20 Hz sine of amplitude 1 */
   private static Segment makeBase()
   {
      float[] samples = new float[1000];
      for (int i = 0; i < samples.length; i++)
      {
         samples[i] = 1f + (float)Math.sin(2 * Math.PI * 20 * i * 0.01);
      }
      return MemorySegment.makeSegment(0L, 9990L, 10.0, samples);
   }

   @Test
   void lowPassKeepsOffsetAndRemovesSine()
   {
      // 1 s corner: after the first seconds only the offset is left.
      Segment filtered = FilterFactory.makeLowPassFilter(1.0).getSegment(makeBase());
      for (int i = 500; i < 1000; i++)
      {
         assertEquals(1.0, filtered.getSample(i), 0.01, "sample " + i);
      }
   }

   @Test
   void bandPassWithUnsetCutoffsPassesSamplesThrough()
   {
      // -1 periods give negative frequencies, which the filter rejects: samples stay as they are.
      Segment base = makeBase();
      Segment filtered = FilterFactory.makeBandPassFilter(-1, -1).getSegment(base);
      for (int i = 0; i < 1000; i += 7)
      {
         assertEquals(base.getSample(i), filtered.getSample(i));
      }
   }
}

/*
 * Checks FftData on 64 samples at 0.1 s holding four sine periods. It expects n/2+1 = 33 bins, and
 * bin 4 at 4/(64*0.1) = 0.625 Hz with amplitude 3*64/2 = 96. Bin 0 should read zero despite the
 * mean of 10, and so should bin 5 next to the peak.
 */
package edu.valrotra.epo.jamaseis.fft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FftUtilFnsTest
{
   @Test
   void sinePeaksOnItsBin()
   {
      // 64 samples at 0.1 s holding 4 periods of amplitude 3 on top of a mean of 10
      final int n = 64;
      final float[] data = new float[n];
      for (int i = 0; i < n; i++)
      {
         data[i] = (float) (10 + 3 * Math.sin(2 * Math.PI * 4 * i / n));
      }
      final FftData fft = new FftData(data, 0.1, 10f);
      assertEquals(n / 2 + 1, fft.size());
      assertEquals(4 / (n * 0.1), fft.getFreq(4), 1e-9);
      assertEquals(3 * n / 2.0, fft.getAmp(4), 1e-2);
      assertEquals(0.0, fft.getAmp(0), 1e-2);
      assertEquals(0.0, fft.getAmp(5), 1e-2);
   }
}

package edu.valrotra.epo.jamaseis.fft;

/**
 * Amplitude spectrum of real data through a radix-2 FFT.
 */
public final class FftUtilFns
{
   /**
    * Removes the mean from the data in place.
    */
   public static void detrend(float[] data, float mean)
   {
      for (int i = 0; i < data.length; i++)
      {
         data[i] -= mean;
      }
   }

   /**
    * Zero-pads the data to nfft points and returns the amplitudes |X(k)| of its discrete Fourier
    * transform for k = 0..nfft/2, the frequencies k / (nfft * dt). A sine of amplitude A on bin k
    * over all nfft points gives A * nfft / 2 there.
    *
    * @param data the samples, at most nfft of them
    * @param dt the sample interval in seconds
    * @param nfft the transform length, a power of two
    * @return nfft / 2 + 1 amplitudes
    */
   public static double[] fftamp(float[] data, double dt, int nfft)
   {
      final double[] re = new double[nfft];
      final double[] im = new double[nfft];
      for (int i = 0; i < data.length; i++)
      {
         re[i] = data[i];
      }
      fft(re, im);
      final double[] amp = new double[nfft / 2 + 1];
      for (int k = 0; k < amp.length; k++)
      {
         amp[k] = Math.hypot(re[k], im[k]);
      }
      return amp;
   }

   /**
    * @return the amplitude times the sample interval, the spectral amplitude in counts per hertz
    */
   public static double getAmpFreq(double amp, double dt)
   {
      return amp * dt;
   }

   /**
    * @return the amplitude divided by the square root of the number of amplitudes
    */
   public static double getAmpLog(double amp, double sqrtN)
   {
      return amp / sqrtN;
   }

   /**
    * In-place iterative radix-2 transform (decimation in time, forward sign e^-i).
    */
   private static void fft(double[] re, double[] im)
   {
      final int n = re.length;
      // bit-reversal permutation
      for (int i = 1, j = 0; i < n; i++)
      {
         int bit = n >> 1;
         for (; (j & bit) != 0; bit >>= 1)
         {
            j ^= bit;
         }
         j ^= bit;
         if (i < j)
         {
            double t = re[i];
            re[i] = re[j];
            re[j] = t;
            t = im[i];
            im[i] = im[j];
            im[j] = t;
         }
      }
      for (int len = 2; len <= n; len <<= 1)
      {
         final double angle = -2 * Math.PI / len;
         final double wRe = Math.cos(angle);
         final double wIm = Math.sin(angle);
         for (int start = 0; start < n; start += len)
         {
            double uRe = 1.0;
            double uIm = 0.0;
            for (int k = 0; k < len / 2; k++)
            {
               final int a = start + k;
               final int b = a + len / 2;
               final double tRe = re[b] * uRe - im[b] * uIm;
               final double tIm = re[b] * uIm + im[b] * uRe;
               re[b] = re[a] - tRe;
               im[b] = im[a] - tIm;
               re[a] += tRe;
               im[a] += tIm;
               final double nextRe = uRe * wRe - uIm * wIm;
               uIm = uRe * wIm + uIm * wRe;
               uRe = nextRe;
            }
         }
      }
   }

   private FftUtilFns()
   {
   }
}

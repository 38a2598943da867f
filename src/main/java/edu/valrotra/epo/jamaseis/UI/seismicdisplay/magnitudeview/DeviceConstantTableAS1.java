package edu.valrotra.epo.jamaseis.UI.seismicdisplay.magnitudeview;

/**
 * Response of the AS-1 seismometer: counts recorded per micrometre of ground displacement, against
 * the period of the motion. EventRecord.getMagnitude divides the counts by this to get the ground
 * amplitude in micrometres that the magnitude formulas take.
 * <p>
 * Where the values come from: no measured calibration of the AS-1 was at hand, so the table is the
 * textbook response of a damped electromagnetic velocity pendulum,
 * C(T) = S * 1e-6 * w^3 / sqrt((w0^2 - w^2)^2 + (2 h w0 w)^2), w = 2 pi / T, w0 = 2 pi / T0,
 * computed with nominal values: natural period T0 = 1.5 s, damping h = 0.5 and an overall gain
 * S = 1e9 counts per m/s of ground velocity at periods well below T0. Magnitudes from it are
 * indicative only (a factor 2 error in C moves M by 0.3); replace the rows with a measured response
 * when one is available.
 */
public class DeviceConstantTableAS1
{
   /** periods in seconds, increasing */
   private static final double[] PERIODS = { 0.2, 0.3, 0.5, 0.7, 1, 1.5, 2, 3, 5, 7, 10, 15, 20, 30, 50, 70, 100 };

   /** counts per micrometre of ground displacement at each period */
   private static final double[] COUNTS_PER_MICROMETRE = { 31690, 21360, 13240, 9854, 7240, 4189, 2035, 580.9, 118,
      42.15, 14.3, 4.21, 1.772, 0.5243, 0.1131, 0.04123, 0.01414 };

   /**
    * Interpolates the table linearly in log(period) and log(constant); periods outside the table get
    * the value of its nearest end.
    */
   public double getDeviceConstant(double periodSeconds)
   {
      if (periodSeconds <= PERIODS[0])
      {
         return COUNTS_PER_MICROMETRE[0];
      }
      int i = 1;
      while (i < PERIODS.length - 1 && PERIODS[i] < periodSeconds)
      {
         i++;
      }
      if (periodSeconds >= PERIODS[i])
      {
         return COUNTS_PER_MICROMETRE[i];
      }
      double f = Math.log(periodSeconds / PERIODS[i - 1]) / Math.log(PERIODS[i] / PERIODS[i - 1]);
      return COUNTS_PER_MICROMETRE[i - 1] * Math.pow(COUNTS_PER_MICROMETRE[i] / COUNTS_PER_MICROMETRE[i - 1], f);
   }
}

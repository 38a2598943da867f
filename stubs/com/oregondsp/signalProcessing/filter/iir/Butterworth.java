// Stand-in replacement for OregonDSP com.oregondsp.signalProcessing.filter.iir (not available from a registry): only the members this project calls.
package com.oregondsp.signalProcessing.filter.iir;

import java.util.ArrayList;
import java.util.List;

/**
 * Digital Butterworth filter made from the analog prototype by the bilinear transform (corners
 * pre-warped), run sample by sample as a cascade of second-order sections.
 * The passband is [f1, f2] in Hz: a low-pass uses only f2, a high-pass only f1.
 */
public class Butterworth
{
   /** One section: b0 + b1 z^-1 + b2 z^-2 over 1 + a1 z^-1 + a2 z^-2 (transposed direct form II) */
   private static class Section
   {
      private final double b0, b1, b2, a1, a2;
      private double s1, s2;

      Section(double b0, double b1, double b2, double a1, double a2)
      {
         this.b0 = b0;
         this.b1 = b1;
         this.b2 = b2;
         this.a1 = a1;
         this.a2 = a2;
      }

      double filter(double x)
      {
         double y = b0 * x + s1;
         s1 = b1 * x - a1 * y + s2;
         s2 = b2 * x - a2 * y;
         return y;
      }
   }

   private final Section[] sections;

   /**
    * @param order number of poles of the low-pass prototype (a band-pass has twice as many)
    * @param type the band to pass
    * @param f1 low corner frequency in Hz (high-pass and band-pass)
    * @param f2 high corner frequency in Hz (low-pass and band-pass)
    * @param delta sample interval in seconds
    * @throws IllegalArgumentException if the order, interval or a used corner is not valid
    */
   public Butterworth(int order, PassbandType type, double f1, double f2, double delta)
   {
      double nyquist = 0.5 / delta;
      if (order < 1 || !(delta > 0))
      {
         throw new IllegalArgumentException("Invalid order or sample interval: " + order + ", " + delta);
      }
      if (type != PassbandType.LOWPASS && !(f1 > 0 && f1 < nyquist))
      {
         throw new IllegalArgumentException("Low corner must be in (0, " + nyquist + ") Hz: " + f1);
      }
      if (type != PassbandType.HIGHPASS && !(f2 > 0 && f2 < nyquist))
      {
         throw new IllegalArgumentException("High corner must be in (0, " + nyquist + ") Hz: " + f2);
      }
      if (type == PassbandType.BANDPASS && !(f1 < f2))
      {
         throw new IllegalArgumentException("Low corner must be below the high corner: " + f1 + ", " + f2);
      }
      // pre-warped analog corners (rad/s)
      double k = 2.0 / delta;
      double w1 = k * Math.tan(Math.PI * f1 * delta);
      double w2 = k * Math.tan(Math.PI * f2 * delta);

      // analog poles after the low-pass to low/high/band-pass transform
      List<double[]> poles = new ArrayList<>();
      for (int i = 0; i < order; i++)
      {
         double angle = Math.PI * (2 * i + order + 1) / (2.0 * order);
         double pr = Math.cos(angle);
         double pi = Math.sin(angle);
         if (type == PassbandType.LOWPASS)
         {
            poles.add(new double[] {w2 * pr, w2 * pi});
         }
         else if (type == PassbandType.HIGHPASS)
         {
            // w1 / p, with |p| = 1
            poles.add(new double[] {w1 * pr, -w1 * pi});
         }
         else
         {
            // s = p*bw/2 +- sqrt((p*bw/2)^2 - w0^2)
            double half = (w2 - w1) / 2.0;
            double hr = pr * half;
            double hi = pi * half;
            double[] root = sqrt(hr * hr - hi * hi - w1 * w2, 2 * hr * hi);
            poles.add(new double[] {hr + root[0], hi + root[1]});
            poles.add(new double[] {hr - root[0], hi - root[1]});
         }
      }

      // bilinear transform z = (k + s) / (k - s); keep one pole of each conjugate pair, and the real ones
      List<double[]> complexPoles = new ArrayList<>();
      List<Double> realPoles = new ArrayList<>();
      for (double[] s : poles)
      {
         double[] z = divide(k + s[0], s[1], k - s[0], -s[1]);
         if (Math.abs(z[1]) < 1e-12)
         {
            realPoles.add(z[0]);
         }
         else if (z[1] > 0)
         {
            complexPoles.add(z);
         }
      }

      // zeros: low-pass at z = -1, high-pass at z = 1, band-pass one of each per section
      double[] num2;
      double[] num1;
      double refAngle;
      if (type == PassbandType.LOWPASS)
      {
         num2 = new double[] {1, 2, 1};
         num1 = new double[] {1, 1, 0};
         refAngle = 0;
      }
      else if (type == PassbandType.HIGHPASS)
      {
         num2 = new double[] {1, -2, 1};
         num1 = new double[] {1, -1, 0};
         refAngle = Math.PI;
      }
      else
      {
         num2 = new double[] {1, 0, -1};
         num1 = num2;
         // digital frequency of the geometric centre of the pre-warped band
         refAngle = 2 * Math.atan(Math.sqrt(w1 * w2) / k);
      }

      List<Section> list = new ArrayList<>();
      for (double[] z : complexPoles)
      {
         list.add(makeSection(num2, -2 * z[0], z[0] * z[0] + z[1] * z[1], refAngle));
      }
      for (int i = 0; i < realPoles.size(); i += 2)
      {
         double p = realPoles.get(i);
         if (i + 1 < realPoles.size())
         {
            double q = realPoles.get(i + 1);
            list.add(makeSection(num2, -(p + q), p * q, refAngle));
         }
         else
         {
            list.add(makeSection(num1, -p, 0, refAngle));
         }
      }
      sections = list.toArray(new Section[0]);
   }

   /**
    * Section with unit gain at the reference frequency (radians per sample).
    */
   private static Section makeSection(double[] b, double a1, double a2, double refAngle)
   {
      double c1 = Math.cos(refAngle), s1 = -Math.sin(refAngle);
      double c2 = Math.cos(2 * refAngle), s2 = -Math.sin(2 * refAngle);
      double nr = b[0] + b[1] * c1 + b[2] * c2;
      double ni = b[1] * s1 + b[2] * s2;
      double dr = 1 + a1 * c1 + a2 * c2;
      double di = a1 * s1 + a2 * s2;
      double gain = Math.sqrt((nr * nr + ni * ni) / (dr * dr + di * di));
      return new Section(b[0] / gain, b[1] / gain, b[2] / gain, a1, a2);
   }

   private static double[] divide(double ar, double ai, double br, double bi)
   {
      double d = br * br + bi * bi;
      return new double[] {(ar * br + ai * bi) / d, (ai * br - ar * bi) / d};
   }

   private static double[] sqrt(double re, double im)
   {
      double m = Math.hypot(re, im);
      double r = Math.sqrt((m + re) / 2);
      double i = Math.copySign(Math.sqrt((m - re) / 2), im);
      return new double[] {r, i};
   }

   /**
    * Filters the next sample; the filter keeps its state between calls.
    */
   public float filter(float x)
   {
      double y = x;
      for (Section section : sections)
      {
         y = section.filter(y);
      }
      return (float)y;
   }
}

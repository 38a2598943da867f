package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TravelTimeCurvesTest
{
   private static double timeAt(WaveType wave, WaveDepth depth, double degrees)
   {
      for (CurvePoint point : new TravelTimeCurves().getWaveCurve(wave, depth))
      {
         if (point.getY() == degrees)
         {
            return point.getX() / 1000;
         }
      }
      return Double.NaN;
   }

   @Test
   void shippedCurvesGivePublishedTimes()
   {
      // P at 60 degrees arrives about 10 minutes after the origin (Jeffreys-Bullen, iasp91: 600-605 s),
      // S at 60 degrees about 18 min 15 s.
      assertEquals(602, timeAt(WaveType.PWAVE, WaveDepth.NORMAL, 60), 5);
      assertEquals(1095, timeAt(WaveType.SWAVE, WaveDepth.NORMAL, 60), 10);
      // deeper sources are closer in time
      assertTrue(timeAt(WaveType.PWAVE, WaveDepth.VERYDEEP, 60) < timeAt(WaveType.PWAVE, WaveDepth.SHALLOW, 60));
   }

   @Test
   void missingArrivalsAreLeftOut()
   {
      // the core phase only starts beyond the P shadow edge
      for (CurvePoint point : new TravelTimeCurves().getWaveCurve(WaveType.PSHADOWWAVE, WaveDepth.NORMAL))
      {
         assertTrue(point.getY() > 100, "distance " + point.getY());
      }
   }
}

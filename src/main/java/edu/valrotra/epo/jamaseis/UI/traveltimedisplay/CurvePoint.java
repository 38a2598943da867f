package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import java.awt.geom.Point2D;

/**
 * One point of a travel-time curve: x is the travel time in milliseconds, y the distance in degrees.
 */
public final class CurvePoint extends Point2D.Double
{
   private static final long serialVersionUID = 1L;

   public CurvePoint(double timeMs, double distanceDeg)
   {
      super(timeMs, distanceDeg);
   }
}

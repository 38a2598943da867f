/*
 * Checks that a station's distance circle keeps every point at a valid longitude and at the right
 * arc distance, with the station placed just east and just west of the 180-degree meridian.
 */
package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Polyline;

import org.junit.jupiter.api.Test;

class WWStationTest
{
   @Test
   void distanceCircleAcrossTheDateLine()
   {
      // stations on either side of 180 degrees, circles of 10 degrees (1111.95 km)
      for (double lon : new double[] { 175.0, -175.0 })
      {
         Position centre = Position.fromDegrees(20.0, lon, 0);
         RenderableLayer layer = new RenderableLayer();
         // setDistance draws the circle into the layer passed in, so the layer's first renderable
         // is taken as that polyline.
         new WWStation("STA", 1, centre, null, null, layer).setDistance(1111.95);
         int n = 0;
         for (Position p : ((Polyline)layer.getRenderables().iterator().next()).getPositions())
         {
            // Every point must lie within plus or minus 180 degrees, so points past the meridian
            // must wrap instead of reaching values such as 185.
            assertTrue(Math.abs(p.getLongitude().degrees) <= 180.0);
            assertEquals(10.0, LatLon.greatCircleDistance(centre, p).degrees, 1e-3);
            n++;
         }
         assertEquals(37, n);
      }
   }
}

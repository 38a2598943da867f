/*
 * Checks that LatLonRect's contains() handles a box that crosses the date line, and checks a
 * default rectangle.
 */
package ucar.unidata.geoloc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LatLonRectTest
{
   @Test
   void containsAcrossTheDateLine()
   {
      // from 170 E east to 170 W
      final LatLonRect rect = new LatLonRect(new LatLonPointImpl(10, 170), new LatLonPointImpl(-10, -170));
      assertTrue(rect.contains(0, 179));
      assertTrue(rect.contains(0, -175));
      assertFalse(rect.contains(0, 0));
      // The longitude fits but latitude 20 lies outside the 10 to -10 band, so the point is
      // rejected.
      assertFalse(rect.contains(20, 179));
      assertTrue(new LatLonRect().contains(-45, 0));
   }
}

/*
 * Exercises the station layer with stations built from an anonymous GlobeStation. Selecting one
 * station must clear the mark on the other station. Removing all stations must leave the
 * user-location marker as the layer's only graphic.
 */
package edu.valrotra.epo.jamaseis.UI.globe.openmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.omGraphics.OMGraphic;

import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OMStationLayerTest
{
   /**
    * Builds a station that has only an id and a position; both code and text are S plus the id,
    * for example S2, and no distance is shown.
    */
   private static GlobeStation station(int id, float lat, float lon)
   {
      return new GlobeStation()
      {
         public double getDegreeDistance() { return 0; }
         public int getIDNum() { return id; }
         public float getLatitude() { return lat; }
         public float getLongitude() { return lon; }
         public String getStationCode() { return "S" + id; }
         public String getStationText() { return "S" + id; }
         public boolean isDistanceDisplayed() { return false; }
      };
   }

   @Test
   void selectingAStationMarksOnlyThatOne()
   {
      OMStationLayer layer = new OMStationLayer();
      GlobeStation first = station(1, 10f, 20f);
      GlobeStation second = station(2, -30f, 140f);
      layer.addStation(first, true);
      layer.addStation(second, false);
      layer.setSelected(second);
      assertTrue(layer.getLocation(second).isSelected());
      assertFalse(layer.getLocation(first).isSelected());
   }

   @Test
   void removingAllStationsKeepsTheUserMarker()
   {
      // The user marker is built from the computer location held in the shared options, so that
      // location is set before the layer creates the marker.
      JamaseisOptions.getInstance().setComputerLocation("Here", 40.0, -105.0);
      OMStationLayer layer = new OMStationLayer();
      OMStationLocation user = layer.updateUserLocation();
      layer.addStation(station(1, 10f, 20f), true);
      layer.removeAllStations();
      List<OMGraphic> left = new ArrayList<>();
      layer.getGraphicList().forEach(left::add);
      // List equality also checks that exactly one graphic remains and that it equals the marker
      // returned by updateUserLocation.
      assertEquals(List.of(user), left);
   }
}

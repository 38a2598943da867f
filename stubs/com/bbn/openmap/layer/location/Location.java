// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.layer.location;

import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;

/**
 * A named place: a marker graphic and a label at a latitude/longitude.
 */
public class Location extends OMGraphic
{
   public OMText label;
   public double lat;
   public double lon;
   /** pixel offset of the marker and label from the place */
   protected int xOffset;
   protected int yOffset;
   private final OMGraphic marker;
   private boolean showName = true;

   public Location(double lat, double lon, String name, OMGraphic marker)
   {
      this.lat = lat;
      this.lon = lon;
      this.marker = marker;
      this.label = new OMText(lat, lon, xOffset, yOffset, name);
   }

   @Override
   public double distance(double x, double y)
   {
      return marker.distance(x, y);
   }

   @Override
   public void generate(Projection proj)
   {
      marker.generate(proj);
      label.generate(proj);
   }

   public OMGraphic getLocationMarker()
   {
      return marker;
   }

   public String getName()
   {
      return label.getData();
   }

   @Override
   public void render(Graphics g)
   {
      if (!isVisible())
      {
         return;
      }
      marker.render(g);
      if (showName)
      {
         label.render(g);
      }
   }

   /**
    * Moves the place, its label and its marker. A circle marker's centre point is moved in place,
    * so graphics sharing that point follow.
    */
   public void setLocation(double lat, double lon)
   {
      this.lat = lat;
      this.lon = lon;
      label.setLat(lat);
      label.setLon(lon);
      if (marker instanceof OMCircle)
      {
         ((OMCircle)marker).getLatLon().setLatLon(lat, lon);
      }
   }

   public void setName(String name)
   {
      label.setData(name);
   }

   @Override
   public void setSelected(boolean selected)
   {
      super.setSelected(selected);
      marker.setSelected(selected);
   }

   public void setShowName(boolean showName)
   {
      this.showName = showName;
   }
}

// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics;
import java.awt.geom.Point2D;

/**
 * Text at a latitude/longitude, moved by a pixel offset. Lines are split at newlines.
 */
public class OMText extends OMGraphic
{
   private String data;
   private double lat;
   private double lon;
   private Point2D point;
   private int x;
   private int y;

   public OMText(double lat, double lon, int x, int y, String data)
   {
      this.lat = lat;
      this.lon = lon;
      this.x = x;
      this.y = y;
      this.data = data;
   }

   @Override
   public double distance(double px, double py)
   {
      return point == null ? Double.POSITIVE_INFINITY : point.distance(px, py);
   }

   @Override
   public void generate(Projection proj)
   {
      Point2D p = proj.forward(lat, lon);
      point = new Point2D.Double(p.getX() + x, p.getY() + y);
   }

   public String getData()
   {
      return data;
   }

   @Override
   public void render(Graphics g)
   {
      if (point == null || data == null || !isVisible())
      {
         return;
      }
      g.setColor(getLineColor());
      int lineHeight = g.getFontMetrics().getHeight();
      int ty = (int)point.getY();
      for (String line : data.split("\n"))
      {
         g.drawString(line, (int)point.getX(), ty);
         ty += lineHeight;
      }
   }

   public void setData(String data)
   {
      this.data = data;
   }

   public void setLat(double lat)
   {
      this.lat = lat;
   }

   public void setLon(double lon)
   {
      this.lon = lon;
   }

   /**
    * Pixel offset from the point.
    */
   public void setX(int x)
   {
      this.x = x;
   }

   public void setY(int y)
   {
      this.y = y;
   }
}

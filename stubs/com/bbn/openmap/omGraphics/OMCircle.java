// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A circle: either a fixed pixel size at a latitude/longitude (a marker), or all points at a
 * distance on the earth from a centre, drawn as a polygon. The centre point is kept, not copied,
 * so graphics built on the same point move together.
 */
public class OMCircle extends OMGraphic
{
   private static final int DEFAULT_NVERTS = 180;

   private LatLonPoint center;
   /** true while the whole polygon is closed (it does not go round a pole) */
   private boolean closed = true;
   /** pixel size; 0 for a circle on the earth */
   private final int height;
   private final int nverts;
   private int offX;
   private int offY;
   /** radius on the earth in radians */
   private double radius;
   private Shape shape;
   private final int width;
   private int x;
   /** true once setX/setY placed the marker at a fixed pixel position */
   private boolean xyPosition;
   private int y;

   /**
    * Marker of w by h pixels centred on the point.
    */
   public OMCircle(double lat, double lon, int w, int h)
   {
      this.center = new LatLonPoint.Double(lat, lon);
      this.width = w;
      this.height = h;
      this.nverts = 0;
   }

   /**
    * Circle on the earth.
    * @param nverts number of polygon points, or -1 for the default
    */
   public OMCircle(LatLonPoint center, double radius, Length units, int nverts)
   {
      this.center = center;
      this.radius = units.toRadians(radius);
      this.width = 0;
      this.height = 0;
      this.nverts = nverts > 2 ? nverts : DEFAULT_NVERTS;
   }

   private Shape createEarthCircle(Projection proj)
   {
      closed = true;
      if (radius <= 0.0)
      {
         return null;
      }
      double lat0 = Math.toRadians(center.getLatitude());
      double lon0 = proj.wrapLongitude(center.getLongitude());
      double[] lats = new double[nverts + 1];
      double[] lons = new double[nverts + 1];
      double shift = 0.0;
      double previous = 0.0;
      for (int i = 0; i <= nverts; i++)
      {
         double az = 2.0 * Math.PI * i / nverts;
         double lat = Math.asin(Math.sin(lat0) * Math.cos(radius)
               + Math.cos(lat0) * Math.sin(radius) * Math.cos(az));
         double dlon = Math.toDegrees(Math.atan2(Math.sin(az) * Math.sin(radius) * Math.cos(lat0),
               Math.cos(radius) - Math.sin(lat0) * Math.sin(lat)));
         // keep the line continuous across the date line
         if (i > 0)
         {
            while (dlon + shift - previous > 180.0)
            {
               shift -= 360.0;
            }
            while (dlon + shift - previous < -180.0)
            {
               shift += 360.0;
            }
         }
         previous = dlon + shift;
         lats[i] = Math.toDegrees(lat);
         lons[i] = lon0 + previous;
      }
      // a circle round a pole ends a whole turn from where it started
      closed = Math.abs(lons[nverts] - lons[0]) < 1.0;
      // copies a turn apart cover the whole view
      int copies = (int)Math.ceil(proj.getWidth() / (360.0 * proj.getPixelsPerDegree())) + 1;
      Path2D.Double path = new Path2D.Double();
      for (int k = -copies; k <= copies; k++)
      {
         for (int i = 0; i <= nverts; i++)
         {
            Point2D p = proj.toPixel(lats[i], lons[i] + 360.0 * k);
            if (i == 0)
            {
               path.moveTo(p.getX(), p.getY());
            }
            else
            {
               path.lineTo(p.getX(), p.getY());
            }
         }
         if (closed)
         {
            path.closePath();
         }
      }
      return path;
   }

   @Override
   public double distance(double px, double py)
   {
      return distance(shape, closed && isFilled(), px, py);
   }

   @Override
   public void generate(Projection proj)
   {
      if (width <= 0 && height <= 0)
      {
         shape = createEarthCircle(proj);
         return;
      }
      Point2D p;
      if (xyPosition)
      {
         p = new Point2D.Double(x, y);
      }
      else
      {
         p = proj.forward(center.getLatitude(), center.getLongitude());
      }
      shape = new Ellipse2D.Double(p.getX() + offX - width / 2.0, p.getY() + offY - height / 2.0,
            width, height);
   }

   public LatLonPoint getLatLon()
   {
      return center;
   }

   @Override
   public void render(Graphics g)
   {
      render(g, shape, closed);
   }

   public void setCenter(LatLonPoint center)
   {
      this.center = center;
   }

   /**
    * Pixel offset of a marker from its point.
    */
   public void setOffX(int offX)
   {
      this.offX = offX;
   }

   public void setOffY(int offY)
   {
      this.offY = offY;
   }

   public void setRadius(double radius, Length units)
   {
      this.radius = units.toRadians(radius);
   }

   /**
    * Places a marker at a fixed pixel position instead of at its point.
    */
   public void setX(int x)
   {
      this.x = x;
      this.xyPosition = true;
   }

   public void setY(int y)
   {
      this.y = y;
      this.xyPosition = true;
   }
}

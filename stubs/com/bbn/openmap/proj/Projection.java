// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

/**
 * Equirectangular (plate carree) view of the map: a centre, a scale (1:scale, ground distance
 * over screen distance) and a size in pixels. Points are x = longitude, y = latitude.
 */
public class Projection
{
   /** Screen pixels per metre (about 83 pixels per inch). */
   public static final double PIXELS_PER_METER = 3272.0;

   private final double centerLat;
   private final double centerLon;
   private final int height;
   private final double pixelsPerDegree;
   private final float scale;
   private final int width;

   public Projection(double centerLat, double centerLon, float scale, int width, int height)
   {
      this.centerLat = centerLat;
      this.centerLon = centerLon;
      this.scale = scale;
      this.width = width;
      this.height = height;
      this.pixelsPerDegree = PIXELS_PER_METER * Length.EARTH_RADIUS_METERS * Math.PI / 180.0 / scale;
   }

   /**
    * @return a longitude in [-180, 180)
    */
   public static double normalizeLongitude(double lon)
   {
      return lon - 360.0 * Math.floor((lon + 180.0) / 360.0);
   }

   /**
    * Sets pt to the centre (x = longitude, y = latitude) and returns it.
    */
   public Point2D getCenter(Point2D pt)
   {
      pt.setLocation(centerLon, centerLat);
      return pt;
   }

   /**
    * Latitude and longitude of a view corner, kept within [-90, 90] and [-180, 180]. A view
    * wider than the world spans all longitudes.
    */
   private Point2D getCorner(int x, int y)
   {
      double lat = centerLat + (height / 2.0 - y) / pixelsPerDegree;
      lat = Math.max(-90.0, Math.min(90.0, lat));
      double lon;
      if (width / pixelsPerDegree >= 360.0)
      {
         lon = x == 0 ? -180.0 : 180.0;
      }
      else
      {
         lon = normalizeLongitude(centerLon + (x - width / 2.0) / pixelsPerDegree);
      }
      return new Point2D.Double(lon, lat);
   }

   public int getHeight()
   {
      return height;
   }

   public Point2D getLowerRight()
   {
      return getCorner(width, height);
   }

   public double getPixelsPerDegree()
   {
      return pixelsPerDegree;
   }

   public float getScale()
   {
      return scale;
   }

   public Point2D getUpperLeft()
   {
      return getCorner(0, 0);
   }

   public int getWidth()
   {
      return width;
   }

   /**
    * Pixel position of a point, taking the copy of its longitude nearest the centre.
    */
   public Point2D forward(double lat, double lon)
   {
      return toPixel(lat, wrapLongitude(lon));
   }

   /**
    * Pixel position of a point as given, without wrapping the longitude.
    */
   public Point2D toPixel(double lat, double lon)
   {
      return new Point2D.Double(width / 2.0 + (lon - centerLon) * pixelsPerDegree,
            height / 2.0 - (lat - centerLat) * pixelsPerDegree);
   }

   /**
    * @return the longitude moved by whole turns to within 180 degrees of the centre
    */
   public double wrapLongitude(double lon)
   {
      return centerLon + normalizeLongitude(lon - centerLon);
   }
}

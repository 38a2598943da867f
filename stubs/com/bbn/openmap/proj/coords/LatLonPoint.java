// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.proj.coords;

/**
 * A latitude/longitude in degrees. Graphics may share one point, so moving it moves them all.
 */
public abstract class LatLonPoint
{
   /**
    * Point kept in double precision.
    */
   public static class Double extends LatLonPoint
   {
      private double lat;
      private double lon;

      public Double(double lat, double lon)
      {
         setLatLon(lat, lon);
      }

      @Override
      public double getLatitude()
      {
         return lat;
      }

      @Override
      public double getLongitude()
      {
         return lon;
      }

      @Override
      public void setLatLon(double lat, double lon)
      {
         this.lat = lat;
         this.lon = lon;
      }
   }

   public abstract double getLatitude();

   public abstract double getLongitude();

   public abstract void setLatLon(double lat, double lon);
}

// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.proj;

/**
 * A unit of distance on the earth (a sphere of radius 6371 km).
 */
public class Length
{
   public static final double EARTH_RADIUS_METERS = 6371000.0;
   public static final Length KM = new Length(1000.0);

   private final double meters;

   private Length(double meters)
   {
      this.meters = meters;
   }

   /**
    * @return the angle at the earth's centre that the distance spans, in radians
    */
   public double toRadians(double value)
   {
      return value * meters / EARTH_RADIUS_METERS;
   }
}

package ucar.unidata.geoloc;

/**
 * A latitude/longitude window. The longitudes run east from the west edge to the east edge, so
 * a west edge greater than the east edge means the window crosses the date line.
 */
public class LatLonRect
{
   private final double latMax;

   private final double latMin;

   private final double lonMax;

   private final double lonMin;

   /**
    * The whole world.
    */
   public LatLonRect()
   {
      this(new LatLonPointImpl(90.0, -180.0), new LatLonPointImpl(-90.0, 180.0));
   }

   /**
    * @param upperLeft the north-west corner
    * @param lowerRight the south-east corner
    */
   public LatLonRect(LatLonPoint upperLeft, LatLonPoint lowerRight)
   {
      latMax = Math.max(upperLeft.getLatitude(), lowerRight.getLatitude());
      latMin = Math.min(upperLeft.getLatitude(), lowerRight.getLatitude());
      lonMin = upperLeft.getLongitude();
      lonMax = lowerRight.getLongitude();
   }

   public boolean contains(double lat, double lon)
   {
      if (lat < latMin || lat > latMax)
      {
         return false;
      }
      lon = LatLonPointImpl.lonNormal(lon);
      if (lonMin <= lonMax)
      {
         return lon >= lonMin && lon <= lonMax;
      }
      // across the date line
      return lon >= lonMin || lon <= lonMax;
   }

   public double getLatMax()
   {
      return latMax;
   }

   public double getLatMin()
   {
      return latMin;
   }

   public double getLonMax()
   {
      return lonMax;
   }

   public double getLonMin()
   {
      return lonMin;
   }
}

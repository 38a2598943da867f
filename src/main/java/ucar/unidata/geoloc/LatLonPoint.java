package ucar.unidata.geoloc;

/**
 * A point on the earth, in degrees.
 */
public interface LatLonPoint
{
   double getLatitude();

   double getLongitude();
}

package ucar.unidata.geoloc;

import java.io.Serializable;

import ucar.unidata.util.Format;

/**
 * LatLonPointImpl is an implementation of a LatLonPoint. Other location objects can be
 * converted into LatLonPointImpls when using LatLonPoint in methods is desired.
 */
public class LatLonPointImpl implements LatLonPoint, Serializable {

  /**
   * Is longitude in between two other longitudes
   *
   * @param lon test longitude in degrees
   * @param lonBeg beginning longitude
   * @param lonEnd ending longitude
   * @return true if lon is in between lonBeg and lonEnd
   */
  @Deprecated
public static boolean betweenLon(double lon, double lonBeg, double lonEnd) {
    // Both bounds are moved to within 180 of lon so the test works across the dateline. lon 179,
    // beg 170, end -170 makes end 190, so the result is true.
    lonBeg = lonNormal(lonBeg, lon);
    lonEnd = lonNormal(lonEnd, lon);
    return (lon >= lonBeg) && (lon <= lonEnd);
  }

  /**
   * Get the clockwise distance.
   *
   * @param from degree direction to measure from
   * @param to degree direction to measure to (clockwise)
   * @return clockwise distance in degrees, not negative
   */
  public static double getClockwiseDistanceTo(double from, double to) {
    double distance = to - from;
    // Only negative differences are wrapped. from 0, to 400 returns 400, not 40.
    while (distance < 0) {
      distance += 360;
    }
    return distance;
  }

  /**
   * Same as lonNormal(lon).
   * @param lon  to adjust
   * @return lon normalized to range +/-180
   */
  public static double range180(double lon) {
    return lonNormal(lon);
  }

  /**
   * Normalize longitude to range 0 to 360, relative to 180
   *
   * @param lon to adjust
   * @return lon normalized to range 0 to 360
   */
  public static double lonNormal360(double lon) {
    return lonNormal(lon, 180.0);
  }

  /**
   * Normalize longitude to lie within +/- 180 deg of the "center" longitude
   *
   * @param lon to adjust
   * @param center  center to which lon will be adjusted
   * @return lon normalized to range center +/-180
   */
  public static double lonNormal(double lon, double center) {
    // IEEEremainder by 360 yields -180..180, so the result stays within 180 of center. lon 190,
    // center 0 gives -170; lon -10, center 180 gives 180+170=350.
    return center + Math.IEEEremainder(lon - center, 360);
  }

  /**
   * Normalize longitude in the easterly direction until it is not less than the "start" longitude
   * ie start <= longitude <= start + 360
   *
   * @param lon  to adjust
   * @param start  lower bound of the range
   * @return lon normalized to range start to start + 360
   */
  public static double lonNormalFrom(double lon, double start) {
    // Both ends are inclusive, so a lon equal to start+360 is returned as is.
    while (lon < start) {
      lon += 360.0;
    }
    while (lon > start + 360) {
      lon -= 360.0;
    }
    return lon;
  }

  /**
   * Normalize longitude to lie within +/- 180
   *
   * @param lon to adjust
   * @return longitude normalized within +/- 180
   */
  public static double lonNormal(double lon) {
    // Values already in -180..180 pass unchanged, so both -180 and 180 are kept. Outside that
    // range 200 becomes -160 and 540 becomes -180, since the half rounds to even.
    return ((lon < -180) || (lon > 180))
           ? Math.IEEEremainder(lon, 360)
           : lon;
  }

  /**
   * normalize a latitude to lie within +/- 90
   *
   * @param lat to adjust
   * @return latitude normalized within +/- 90
   */
  public static double latNormal(double lat) {
    // Latitude is clamped, not wrapped: 95 becomes 90, not 85.
    if (lat < -90.0) {
      lat = -90;
    } else if (lat > 90) {
      lat = 90;
    }
    return lat;
  }

  //
  // LatLonPointImpl static fns producing a string formatted
  //

  /**
   * return String representation of a latitude. Uses N/S convention
   *
   * @param lat latitude in degrees
   * @param sigDigits number of significant digits
   * @return String representation of a latitude
   */
  public static String latToString(double lat, int sigDigits) {
    boolean is_north = (lat >= 0);
    if (!is_north) {
      lat = -lat;
    }

    StringBuilder latBuff = new StringBuilder(20);
    latBuff.setLength(0);
    latBuff.append( Format.d( lat, sigDigits));
    latBuff.append(is_north
                   ? "N"
                   : "S");
    return latBuff.toString();
  }

  /**
   * return String representation of a longitude. Uses E/W convention.
   *
   * @param lon  longitude in deg
   * @param sigDigits  number of significant digits
   * @return String representation of a longitude
   */
  public static String lonToString(double lon, int sigDigits) {
    // Longitude is normalized before printing, so 200 is shown as 160 W. Zero is shown as E, and a
    // zero latitude as N.
    double wlon = lonNormal(lon);
    boolean is_east = (wlon >= 0);

    if ( !is_east ) {
        wlon = -wlon;
    }

    StringBuilder lonBuff = new StringBuilder(20);
    lonBuff.setLength(0);
    lonBuff.append(Format.d(wlon, sigDigits));
    lonBuff.append(is_east
                   ? "E"
                   : "W");

    return lonBuff.toString();
  }

  //
  // constructors
  //

  /**
   * default public constructor, the point is at latitude 0, longitude 0
   */
  public LatLonPointImpl() {

    this(0.0, 0.0);
  }

  /**
   * copy constructor
   *
   * @param pt LatLonPoint to copy
   */
  public LatLonPointImpl(LatLonPoint pt) {
    // Copied values pass through the setters again and are re-normalized.
    this(pt.getLatitude(), pt.getLongitude());
  }

  /**
   * public constructor
   *
   * @param lat latitude (deg)
   * @param lon longitude (deg)
   */
  public LatLonPointImpl(double lat, double lon) {
    setLatitude(lat);
    setLongitude(lon);
  }

  //
  // LatLonPoint interface
  //

  /**
   * return longitude (degrees).
   * @return longitude
   */
  public double getLongitude() {
    return lon;
  }

  /**
   * return latitude.
   * @return latitude
   */
  public double getLatitude() {
    return lat;
  }

  //
  // misc
  //

  /**
   * set from an existing object
   * @param pt  to set from
   */
  public void set(LatLonPoint pt) {
    setLongitude(pt.getLongitude());
    setLatitude(pt.getLatitude());
  }

  /**
   * set values, in degrees
   *
   * @param lat new latitude
   * @param lon new longitude
   */
  public void set(double lat, double lon) {
    setLongitude(lon);
    setLatitude(lat);
  }

  /**
   * set values, in degrees.
   *
   * @param lat new latitude
   * @param lon new longitude
   */
  public void set(float lat, float lon) {
    setLongitude(lon);
    setLatitude(lat);
  }

  /**
   * set longitude value, in degrees.
   *
   * @param lon new longitude
   */
  public void setLongitude(double lon) {
    this.lon = lonNormal(lon);
  }

  /**
   * set new latitude
   * @param lat new latitude
   */
  public void setLatitude(double lat) {
    this.lat = latNormal(lat);
  }

  /**
   * Show whether two LatLonPointImpl objects have exactly
   * the same latitude and longitude.
   *
   * @param obj points to compare
   * @return true if the LatLonPointImpls are the same
   */
  public boolean equals(Object obj) {
    // This compares the normalized fields exactly, so 180 and -180 are unequal here. The
    // LatLonPoint overload below is chosen only when the argument's static type is LatLonPoint.
    if ( !(obj instanceof LatLonPointImpl)) {
        return false;
    }
    LatLonPointImpl that = (LatLonPointImpl) obj;
    return (this.lat == that.lat) && (this.lon == that.lon);
  }

  public int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, which equals() treats as the same value.
    int result = Double.valueOf(lat + 0.0).hashCode();
    return 31 * result + Double.valueOf(lon + 0.0).hashCode();
  }

  public boolean equals(LatLonPoint pt) {
    boolean lonOk = closeEnough(pt.getLongitude(), lon);
    // check norm - 360 to allow for cyclic point equality
    if ( !lonOk) {
        // This lets 180 and -180 match, since lonNormal360 maps both to 180.
        lonOk = closeEnough(lonNormal360(pt.getLongitude()), lonNormal360(lon));
    }
    return lonOk && closeEnough(pt.getLatitude(), lat);
  }

  /**
   * Show if it's numerically close enough
   * @param d1 original value
   * @param d2 to compare to
   * @return true if correctly roughly equal
   */
  private boolean closeEnough(double d1, double d2) {

    if (d1 != 0.0) {
      // The tolerance is relative to d1. If exactly one value is zero, the ratio is 1 and the test
      // fails, so 0 matches only 0.
      return (Math.abs((d1 - d2) / d1) < 1.0e-9);
    }
    if (d2 != 0.0) {
       // d1 is 0
      return (Math.abs((d1 - d2) / d2) < 1.0e-9);
    }
    return true;  // d1,2 = 0
  }

  public String toString() { return toString( 4); }

    /**
     * Returns String representation with specified significant digits.
     * @param sigDigits number of significant digits
     * @return String representation of LatLonPoint
     */
    public String toString( int sigDigits) {
        StringBuilder sbuff = new StringBuilder(40);
        sbuff.setLength(0);
        sbuff.append(latToString(lat, sigDigits));
        sbuff.append(" ");
        sbuff.append(lonToString(lon, sigDigits));
        return sbuff.toString();
    }

  // fields
  /** Serialization version id. */
  private static final long serialVersionUID = 1L;
  /** latitude */
  private double lat;
  /** longitude */
  private double lon;

} // LatLonPointImpl

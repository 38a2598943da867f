package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

/**
 * The properties of a data source. Instances are map keys (one data manager per source), so
 * equals and hashCode cover the identity fields. Subclasses add their own fields to equals and
 * call super.equals.
 */
public class SourceProperties implements ISourceProperties
{
   /**
    * A configuration differences text is a list of entries "name: configured -> reported"
    * separated by this text.
    */
   public static final String CONFIG_DIFFERENCE_SEPARATOR = "; ";

   /** The name of the device type entry in a configuration differences text. */
   public static final String CONFIG_DIFFERENCE_DEVICE_TYPE = "device type";

   /**
    * Same as StaChaNetLoc.getUniqueId, reached through the subclasses.
    */
   public static String getUniqueId(String networkCode, String stationCode, String locationCode, String channelCode)
   {
      return StaChaNetLoc.getUniqueId(networkCode, stationCode, locationCode, channelCode);
   }

   /**
    * Same as StaChaNetLoc.getUniqueId, reached through the subclasses.
    */
   public static String getUniqueId(String networkCode, String stationCode, String locationCode, String channelCode,
      String separatorText, String emptyLocationCode)
   {
      return StaChaNetLoc.getUniqueId(networkCode, stationCode, locationCode, channelCode, separatorText,
         emptyLocationCode);
   }

   /**
    * Tests whether a configuration differences text, from the index on, holds one entry only, the
    * device type's.
    *
    * @param differences entries "name: configured -> reported" separated by
    *           CONFIG_DIFFERENCE_SEPARATOR
    * @param fromIndex the index where the entries begin
    * @return true if the device type is the only difference
    */
   public static boolean isConfigDifferenceOnlyDeviceType(String differences, int fromIndex)
   {
      return differences.startsWith(CONFIG_DIFFERENCE_DEVICE_TYPE + ":", fromIndex)
         && differences.indexOf(CONFIG_DIFFERENCE_SEPARATOR, fromIndex) < 0;
   }

   protected String channelCode;

   protected IDeviceProperties deviceType;

   protected double elevation;

   protected float latitude;

   protected String location;

   protected String locationCode;

   protected float longitude;

   protected String name;

   protected String networkCode;

   protected final String password;

   protected final boolean sendingData;

   protected final boolean sendingScreenshots;

   protected String stationCode;

   private long timeOffset;

   protected String uniqueId;

   /**
    * The station, network, channel and location codes are taken from the unique id as
    * StaChaNetLoc parses it ("NN_SSSSS_LL_CCC", or a station code alone).
    */
   public SourceProperties(String name, String uniqueId, String location, float latitude, float longitude,
      IDeviceProperties deviceType, boolean sendingData, boolean sendingScreenshots, double elevation,
      String password)
   {
      this(name, uniqueId, location, latitude, longitude, deviceType, sendingData, sendingScreenshots, elevation,
         new StaChaNetLoc(uniqueId), password);
   }

   public SourceProperties(String name, String uniqueId, String location, float latitude, float longitude,
      IDeviceProperties deviceType, boolean sendingData, boolean sendingScreenshots, double elevation,
      String stationCode, String networkCode, String channelCode, String locationCode, String password)
   {
      this(name, uniqueId, location, latitude, longitude, deviceType, sendingData, sendingScreenshots, elevation,
         new StaChaNetLoc(uniqueId, stationCode, networkCode, channelCode, locationCode), password);
   }

   private SourceProperties(String name, String uniqueId, String location, float latitude, float longitude,
      IDeviceProperties deviceType, boolean sendingData, boolean sendingScreenshots, double elevation,
      IStaChaNetLoc codes, String password)
   {
      this.name = name;
      this.uniqueId = uniqueId;
      this.location = location;
      this.latitude = latitude;
      this.longitude = longitude;
      this.deviceType = deviceType;
      this.sendingData = sendingData;
      this.sendingScreenshots = sendingScreenshots;
      this.elevation = elevation;
      this.password = password;
      setCodes(codes);
   }

   /**
    * Equal when of the same class with the same unique id, name, location, position, elevation,
    * device type, password and codes. The sending flags and the time offset are left to the
    * subclasses.
    */
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null || obj.getClass() != getClass())
      {
         return false;
      }
      final SourceProperties other = (SourceProperties) obj;
      return UtilFns.equals(uniqueId, other.uniqueId) && UtilFns.equals(name, other.name)
         && UtilFns.equals(location, other.location) && Float.compare(latitude, other.latitude) == 0
         && Float.compare(longitude, other.longitude) == 0 && Double.compare(elevation, other.elevation) == 0
         && UtilFns.equals(deviceType, other.deviceType) && UtilFns.equals(password, other.password)
         && UtilFns.equals(stationCode, other.stationCode) && UtilFns.equals(networkCode, other.networkCode)
         && UtilFns.equals(channelCode, other.channelCode) && UtilFns.equals(locationCode, other.locationCode);
   }

   @Override
   public String getChannelCode()
   {
      return channelCode;
   }

   @Override
   public String getComparatorObject()
   {
      return StaChaNetLoc.getComparatorObject(this);
   }

   @Override
   public IDeviceProperties getDeviceType()
   {
      return deviceType;
   }

   @Override
   public double getElevation()
   {
      return elevation;
   }

   @Override
   public float getLatitude()
   {
      return latitude;
   }

   @Override
   public String getLocation()
   {
      return location;
   }

   @Override
   public String getLocationCode()
   {
      return locationCode;
   }

   @Override
   public float getLongitude()
   {
      return longitude;
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public String getNetworkCode()
   {
      return networkCode;
   }

   @Override
   public String getPassword()
   {
      return password;
   }

   /**
    * @return 0, no screen shots; the subclasses that send screen shots override this
    */
   @Override
   public int getScreenShotInterval()
   {
      return 0;
   }

   @Override
   public String getStationCode()
   {
      return stationCode;
   }

   @Override
   public long getTimeOffset()
   {
      return timeOffset;
   }

   @Override
   public String getUniqueId()
   {
      return uniqueId;
   }

   /**
    * Hashes the unique id, like StaChaNetLoc.
    */
   @Override
   public int hashCode()
   {
      return uniqueId == null ? 0 : uniqueId.hashCode();
   }

   @Override
   public boolean isSendingData()
   {
      return sendingData;
   }

   @Override
   public boolean isSendingScreenshots()
   {
      return sendingScreenshots;
   }

   protected final void setCodes(IStaChaNetLoc codes)
   {
      this.stationCode = codes.getStationCode();
      this.networkCode = codes.getNetworkCode();
      this.channelCode = codes.getChannelCode();
      this.locationCode = codes.getLocationCode();
   }

   public void setTimeOffset(long timeOffset)
   {
      this.timeOffset = timeOffset;
   }
}

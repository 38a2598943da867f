package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;

import java.io.IOException;

/**
 * A changeable copy of source properties.
 */
public class SourcePropertiesBuffer extends SourceProperties
{
   private final int numChannels;

   private final int screenShotInterval;

   public SourcePropertiesBuffer(ISourceProperties other)
   {
      super(other.getName(), other.getUniqueId(), other.getLocation(), other.getLatitude(), other.getLongitude(),
         other.getDeviceType(), other.isSendingData(), other.isSendingScreenshots(), other.getElevation(),
         other.getStationCode(), other.getNetworkCode(), other.getChannelCode(), other.getLocationCode(),
         other.getPassword());
      this.numChannels = other.getNumChannels();
      this.screenShotInterval = other.getScreenShotInterval();
      setTimeOffset(other.getTimeOffset());
   }

   /**
    * Reads the properties from the SAC header: the name from KUSER0, the location from KEVNM,
    * the device type from KINST and the delta.
    */
   public SourcePropertiesBuffer(SacFile sacFile) throws IOException
   {
      super(sacFile.getUser(), sacFile.getUniqueId(), sacFile.getEventName(), sacFile.getLatitude(),
         sacFile.getLongitude(), sacFile.getDeviceType(), false, false, sacFile.getElevation(),
         sacFile.getStationCode(), sacFile.getNetworkCode(), sacFile.getChannelCode(), sacFile.getLocationCode(),
         "");
      this.numChannels = 1;
      this.screenShotInterval = 0;
   }

   @Override
   public int getNumChannels()
   {
      return numChannels;
   }

   @Override
   public int getScreenShotInterval()
   {
      return screenShotInterval;
   }

   public void setDeviceType(IDeviceProperties deviceType)
   {
      this.deviceType = deviceType;
   }

   public void setElevation(double elevation)
   {
      this.elevation = elevation;
   }

   public void setLatitude(float latitude)
   {
      this.latitude = latitude;
   }

   public void setLocation(String location)
   {
      this.location = location;
   }

   public void setLongitude(float longitude)
   {
      this.longitude = longitude;
   }

   public void setStationName(String name)
   {
      this.name = name;
   }

   /**
    * Sets the unique id and the codes parsed from it, as the ten-argument SourceProperties
    * constructor does.
    */
   public void setUniqueId(String uniqueId)
   {
      this.uniqueId = uniqueId;
      setCodes(new StaChaNetLoc(uniqueId));
   }

   /**
    * The text SenderProtocolCheck prints: "name (unique id), location, latitude, longitude".
    */
   @Override
   public String toString()
   {
      return getName() + " (" + getUniqueId() + "), " + getLocation() + ", " + getLatitude() + ", " + getLongitude();
   }
}

package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

/**
 * The description of a stream: the source properties of its station plus the stream type and the
 * time window of its data. The server builds it from the stream file, the stream database or what a
 * sender reports, and the client from the stream list the server sends.
 */
public class StreamInfo extends SourceProperties implements Comparable<StreamInfo>
{
   /**
    * Text that names a source in titles and lists, "name (unique ID)".
    *
    * @param sourceProperties the source properties
    * @return the text
    */
   public static String toString(ISourceProperties sourceProperties)
   {
      return sourceProperties.getName() + " (" + sourceProperties.getUniqueId() + ")";
   }

   /** The end time in milliseconds, 0 if not set */
   private final long endTime;

   /** The start time in milliseconds, 0 if not set */
   private final long startTime;

   /** The stream type */
   private final StreamType streamType;

   /**
    * @param name the station name
    * @param location the station location
    * @param uniqueId the unique ID
    * @param deviceTypeKey the device type key
    * @param latitude the latitude
    * @param longitude the longitude
    * @param elevation the elevation
    * @param password the password
    * @param streamType the stream type
    * @param startTime the start time in milliseconds, 0 if not set
    * @param endTime the end time in milliseconds, 0 if not set
    */
   public StreamInfo(String name, String location, String uniqueId, int deviceTypeKey, float latitude,
      float longitude, double elevation, String password, StreamType streamType, long startTime, long endTime)
   {
      super(name, uniqueId, location, latitude, longitude, IDeviceProperties.getDeviceType(deviceTypeKey),
         DEFAULT_SENDING_DATA, DEFAULT_SENDING_SCREENSHOTS, elevation, password);
      this.streamType = streamType;
      this.startTime = startTime;
      this.endTime = endTime;
   }

   /**
    * Orders by name, ignoring case, then by unique ID.
    */
   @Override
   public int compareTo(StreamInfo other)
   {
      final int result = getName().compareToIgnoreCase(other.getName());
      if (result != 0)
      {
         return result;
      }
      return getUniqueId().compareTo(other.getUniqueId());
   }

   @Override
   public boolean equals(Object obj)
   {
      if (!super.equals(obj))
      {
         return false;
      }
      final StreamInfo other = (StreamInfo) obj;
      return streamType == other.streamType && startTime == other.startTime && endTime == other.endTime;
   }

   public long getEndTime()
   {
      return endTime;
   }

   public long getStartTime()
   {
      return startTime;
   }

   public StreamType getStreamType()
   {
      return streamType;
   }

   @Override
   public int hashCode()
   {
      return super.hashCode();
   }

   @Override
   public String toString()
   {
      return toString(this);
   }
}

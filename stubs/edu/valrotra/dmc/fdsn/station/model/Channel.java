// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.fdsn.station.model;

/**
 * A channel of a station; the numeric values are {@code null} when the service gave none.
 */
public class Channel
{
   private final Station station;
   private final String code;
   private final String locationCode;
   private final Double latitude;
   private final Double longitude;
   private final Double elevation;
   private final Double sampleRate;
   private final Equipment sensor;

   public Channel(final Station station, final String code, final String locationCode, final Double latitude,
         final Double longitude, final Double elevation, final Double sampleRate, final Equipment sensor)
   {
      this.station = station;
      this.code = code;
      this.locationCode = locationCode;
      this.latitude = latitude;
      this.longitude = longitude;
      this.elevation = elevation;
      this.sampleRate = sampleRate;
      this.sensor = sensor;
   }

   public Station getStation()
   {
      return station;
   }

   public String getCode()
   {
      return code;
   }

   /**
    * @return the location code, "" for the empty location (never {@code null})
    */
   public String getLocationCode()
   {
      return locationCode;
   }

   public Double getLatitudeValue()
   {
      return latitude;
   }

   public Double getLongitudeValue()
   {
      return longitude;
   }

   public Double getElevationValue()
   {
      return elevation;
   }

   public Double getSampleRateValue()
   {
      return sampleRate;
   }

   /**
    * @return the sensor or {@code null}
    */
   public Equipment getSensor()
   {
      return sensor;
   }
}

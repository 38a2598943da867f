// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.fdsn.station.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A station with its channels (none below the channel level).
 */
public class Station
{
   private final Network network;
   private final String code;
   private final Site site;
   private final Float latitude;
   private final Float longitude;
   private final List<Channel> channels = new ArrayList<Channel>();

   public Station(final Network network, final String code, final Site site, final Float latitude,
         final Float longitude)
   {
      this.network = network;
      this.code = code;
      this.site = site;
      this.latitude = latitude;
      this.longitude = longitude;
   }

   public Network getNetwork()
   {
      return network;
   }

   public String getCode()
   {
      return code;
   }

   /**
    * @return the site or {@code null}
    */
   public Site getSite()
   {
      return site;
   }

   /**
    * @return the latitude or {@code null}
    */
   public Float getLatitude()
   {
      return latitude;
   }

   /**
    * @return the longitude or {@code null}
    */
   public Float getLongitude()
   {
      return longitude;
   }

   public List<Channel> getChannels()
   {
      return channels;
   }
}

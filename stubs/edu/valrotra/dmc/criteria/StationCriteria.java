// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.criteria;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The selection sent to an FDSN station web service. Each code may hold wildcards ({@code ?}, {@code *})
 * or a comma list; codes added to one kind are sent as one comma list.
 */
public class StationCriteria
{
   private final List<String> networks = new ArrayList<String>();
   private final List<String> stations = new ArrayList<String>();
   private final List<String> locations = new ArrayList<String>();
   private final List<String> channels = new ArrayList<String>();
   private Date startBefore;
   private Date endAfter;
   private Boolean includeRestricted;
   private Boolean matchTimeSeries;

   public void addNetwork(final String network)
   {
      networks.add(network);
   }

   public void addStation(final String station)
   {
      stations.add(station);
   }

   public void addLocation(final String location)
   {
      locations.add(QueryString.location(location));
   }

   public void addChannel(final String channel)
   {
      channels.add(channel);
   }

   public List<String> getNetworks()
   {
      return networks;
   }

   /**
    * Channels must have started before this time.
    */
   public void setStartBefore(final Date startBefore)
   {
      this.startBefore = startBefore;
   }

   /**
    * Channels must end after this time (or be open).
    */
   public void setEndAfter(final Date endAfter)
   {
      this.endAfter = endAfter;
   }

   public void setIncludeRestricted(final boolean includeRestricted)
   {
      this.includeRestricted = includeRestricted;
   }

   public void setMatchTimeSeries(final boolean matchTimeSeries)
   {
      this.matchTimeSeries = matchTimeSeries;
   }

   /**
    * @return the station query parameters (without {@code level} and {@code format}); unset criteria are not sent
    */
   public String toQueryString()
   {
      return new QueryString().add("net", networks).add("sta", stations).add("loc", locations)
            .add("cha", channels).add("startbefore", startBefore).add("endafter", endAfter)
            .add("includerestricted", includeRestricted).add("matchtimeseries", matchTimeSeries).toString();
   }
}

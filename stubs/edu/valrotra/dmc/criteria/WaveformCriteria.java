// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.criteria;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The selection sent to an FDSN dataselect web service: one channel and time window per {@link #add} call.
 */
public class WaveformCriteria
{
   private final List<QueryString> requests = new ArrayList<QueryString>();
   private boolean longestSegmentOnly;

   /**
    * Adds a channel and time window; a blank location (or "--") is the empty location.
    */
   public void add(final String network, final String station, final String location, final String channel,
         final Date start, final Date end)
   {
      requests.add(new QueryString().add("net", network).add("sta", station)
            .add("loc", QueryString.location(location)).add("cha", channel).add("start", start).add("end", end));
   }

   /**
    * Asks for the longest continuous segment only ({@code longestonly}, a dataselect extension).
    */
   public void setLongestSegmentOnly(final boolean longestSegmentOnly)
   {
      this.longestSegmentOnly = longestSegmentOnly;
   }

   /**
    * @return one dataselect query per added channel and time window
    */
   public List<String> toQueryStrings()
   {
      final List<String> list = new ArrayList<String>();
      for (final QueryString request : requests)
      {
         list.add(longestSegmentOnly ? request + "&longestonly=true" : request.toString());
      }
      return list;
   }
}

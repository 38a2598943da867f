// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.timeseries.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one channel (network, station, location, channel) as continuous segments in time order.
 */
public class Timeseries
{
   private final List<Segment> segments = new ArrayList<Segment>();

   public List<Segment> getSegments()
   {
      return segments;
   }
}

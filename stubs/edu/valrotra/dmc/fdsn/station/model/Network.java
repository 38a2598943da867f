// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.fdsn.station.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A network with its stations (none at the network level).
 */
public class Network
{
   private final String code;
   private final List<Station> stations = new ArrayList<Station>();

   public Network(final String code)
   {
      this.code = code;
   }

   public String getCode()
   {
      return code;
   }

   public List<Station> getStations()
   {
      return stations;
   }
}

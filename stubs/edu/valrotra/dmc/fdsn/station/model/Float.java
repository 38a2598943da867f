// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.fdsn.station.model;

/**
 * A StationXML float value (used for station coordinates).
 */
public class Float
{
   private final double value;

   public Float(final double value)
   {
      this.value = value;
   }

   public double getValue()
   {
      return value;
   }
}

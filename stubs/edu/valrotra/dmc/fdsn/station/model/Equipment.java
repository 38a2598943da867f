// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.fdsn.station.model;

/**
 * A piece of equipment such as a channel's sensor (StationXML {@code Sensor}); each value may be {@code null}.
 */
public class Equipment
{
   private final String type;
   private final String description;
   private final String model;

   public Equipment(final String type, final String description, final String model)
   {
      this.type = type;
      this.description = description;
      this.model = model;
   }

   public String getType()
   {
      return type;
   }

   public String getDescription()
   {
      return description;
   }

   public String getModel()
   {
      return model;
   }
}

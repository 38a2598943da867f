// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.fdsn.station.model;

/**
 * The site of a station (StationXML {@code Site}).
 */
public class Site
{
   private final String name;

   public Site(final String name)
   {
      this.name = name;
   }

   /**
    * @return the site name or {@code null}
    */
   public String getName()
   {
      return name;
   }
}

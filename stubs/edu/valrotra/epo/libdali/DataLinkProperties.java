// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

import java.util.EnumMap;
import java.util.Map;

/**
 * The settings of a DataLink client.
 */
public class DataLinkProperties
{
   private final Map<DataLinkPropertiesKey, String> values = new EnumMap<>(DataLinkPropertiesKey.class);

   /**
    * @return the value, or null when not set
    */
   public String getProperty(DataLinkPropertiesKey key)
   {
      return values.get(key);
   }

   public void setProperty(DataLinkPropertiesKey key, String value)
   {
      values.put(key, value);
   }
}

/*
 * Checks that remote source properties with equal fields work as hash map keys, that the station
 * and network codes come from parts of the unique id, and that a config difference counts as
 * device-type-only just when it names nothing else.
 */
package edu.valrotra.epo.jamaseis.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.streamview.RemoteSourceProperties;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SourcePropertiesTest
{
   private static RemoteSourceProperties remote(float latitude)
   {
      return new RemoteSourceProperties("Name", "AM_R1234_00_EHZ", "Town", latitude, -100.5f,
         IDeviceProperties.UNKNOWN);
   }

   @Test
   void equalPropertiesFindTheSameMapEntry()
   {
      final Map<ISourceProperties, String> map = new HashMap<>();
      map.put(remote(40.5f), "manager");
      // A new but equal object finds the entry, so equals and hashCode agree; a latitude of 41.0
      // instead of 40.5 makes a different key.
      assertEquals("manager", map.get(remote(40.5f)));
      assertNull(map.get(remote(41.0f)));
      // the codes come from the unique id
      assertEquals("R1234", remote(40.5f).getStationCode());
      // For AM_R1234_00_EHZ, the first field gives the network AM and the second gives the station
      // R1234.
      assertEquals("AM", remote(40.5f).getNetworkCode());
   }

   @Test
   void onlyDeviceTypeDifference()
   {
      assertTrue(SourceProperties.isConfigDifferenceOnlyDeviceType("device type: AS-1 -> TC-1", 0));
      assertFalse(SourceProperties.isConfigDifferenceOnlyDeviceType("device type: AS-1 -> TC-1; name: a -> b", 0));
      // Both orders are refused, so any other change besides the device type means the difference
      // is not device-type-only.
      assertFalse(SourceProperties.isConfigDifferenceOnlyDeviceType("name: a -> b; device type: AS-1 -> TC-1", 0));
   }
}

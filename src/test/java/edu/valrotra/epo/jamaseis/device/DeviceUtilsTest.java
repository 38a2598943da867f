/*
 * Writes the supported device and serial-property tables to disk with DeviceUtils and reads them
 * back, checking that the read maps equal the written ones. This is done once for a directory of
 * properties files and once for a single .dat file. Both tests first fill the shared instance maps
 * from DeviceUtils.addSupported. Each read is expected to return null.
 */
package edu.valrotra.epo.jamaseis.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceUtilsTest
{
   private final Map<Integer, IDeviceProperties> devices = new HashMap<>();
   private final Map<Integer, ISerialProperties> serials = new HashMap<>();
   private final Map<Integer, IDeviceProperties> readDevices = new HashMap<>();
   private final Map<Integer, ISerialProperties> readSerials = new HashMap<>();

   @Test
   void supportedTablesReadBackFromPropsFiles(@TempDir Path dir) throws IOException
   {
      DeviceUtils.addSupported(devices, serials);
      // Types the code leaves unnamed come back named UNKNOWN, so only the named ones are compared.
      devices.values().removeIf(device -> device.getFullName().equals(DevicePropertiesConst.DEFAULT_TYPE));
      // Serial entries whose device was just removed are dropped too, so both maps keep the same
      // keys.
      serials.keySet().retainAll(devices.keySet());
      DeviceUtils.writeDeviceProperties(dir.toFile(), devices, serials);

      assertNull(DeviceUtils.readDeviceProperties(dir.toFile(), readDevices, readSerials));
      assertEquals(devices, readDevices);
      assertEquals(serials, readSerials);
   }

   @Test
   void deviceReadBackFromDatFile(@TempDir Path dir) throws IOException
   {
      DeviceUtils.addSupported(devices, serials);
      // The test relies on key 5 being among the entries that addSupported puts in both maps.
      final File file = DeviceUtils.writeDeviceFile(new File(dir.toFile(), "5.dat"), devices.get(5), serials.get(5));

      assertNull(DeviceUtils.readDeviceFile(file, readDevices, readSerials));
      assertEquals(devices.get(5), readDevices.get(5));
      assertEquals(serials.get(5), readSerials.get(5));
   }
}

/*
 * Tests how a server Stream compares its StreamInfo with a newly read one, describes the
 * differences as text, and replaces its info through setConfigStreamInfo. JUnit creates a new
 * instance for each test, so every test starts from the same REMOTE info named "A" with device
 * type 1, and the helper varies only the name, device type, latitude and stream type.
 */
package edu.valrotra.epo.jamaseis.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.DeviceManagerMemory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StreamTest
{
   @BeforeAll
   static void setUp()
   {
      DeviceManager.setInstance(new DeviceManagerMemory());
   }

   private static StreamInfo info(String name, int deviceType, float latitude, StreamType streamType)
   {
      return new StreamInfo(name, "Lab", "S_AB_00_BHZ", deviceType, latitude, 2f, 0.0, "pw", streamType, 0L, 0L);
   }

   private final Stream stream = new Stream(info("A", 1, 1f, StreamType.REMOTE), new ServerOptionsManager(null),
      0L, null);

   @Test
   void configDifferences()
   {
      // The latitudes 1 and 1.005 differ by 0.005, less than the 0.01 tolerance, so no difference
      // is reported.
      assertEquals("", stream.getConfigDifferences(info("A", 1, 1.005f, StreamType.REMOTE), 0.01f));
      final String deviceOnly = stream.getConfigDifferences(info("A", 2, 1f, StreamType.REMOTE), 0.01f);
      assertTrue(SourceProperties.isConfigDifferenceOnlyDeviceType(deviceOnly, 0), deviceOnly);
      // Each change reads "old -> new", and several changes are joined with "; ", device type
      // before name.
      assertEquals("device type: 1 -> 2; name: A -> B",
         stream.getConfigDifferences(info("B", 2, 1f, StreamType.REMOTE), 0.01f));
   }

   @Test
   void reloadedConfigReplacesStreamInfo()
   {
      final StreamInfo mars = info("A", 1, 1f, StreamType.MARS);
      // Returns the difference text and keeps the very object passed in as the new stream info,
      // which also changes the stream type.
      assertEquals("stream type: REMOTE -> MARS", stream.setConfigStreamInfo(mars, 0.01f));
      assertSame(mars, stream.getStreamInfo());
      assertEquals(StreamType.MARS, stream.getStreamType());
   }
}

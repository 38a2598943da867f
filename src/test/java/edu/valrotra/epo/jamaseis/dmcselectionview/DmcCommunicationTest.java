/*
 * Starts a local FDSN web-service server from FdsnStandIn on a free port, backed by a
 * pipe-separated station list and one miniSEED file written here. It then builds one shared
 * DmcCommunication against the server's station and dataselect URLs. One test lists a channel's
 * details and reads a slice of its samples. Another checks that a channel without data is offline
 * and yields no segments. A third checks that a map pick resolves to the channel that has data.
 */
package edu.valrotra.epo.jamaseis.dmcselectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fendalia.slinkutil.mseed.MiniSeedCreator;

import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import fdsnstandin.FdsnStandIn;

/**
 * The web-service source path of DmcCommunication against the FDSN stand-in: XX.TEST has BHZ
 * (no records) and BHN (three 5 s records at 20 Hz that end a minute ago), XX.QUIET.SHZ has none.
 */
@Timeout(30)
class DmcCommunicationTest
{
   /**
    * Now, rounded down to a whole second, minus 75 s, so the three 5 s records run from 75 s ago
    * to 60 s ago.
    */
   private static final long START = (System.currentTimeMillis() / 1000 - 75) * 1000;

   @TempDir
   static Path dir;

   private static DmcCommunication dmcCommunication;

   @BeforeAll
   static void startStandIn() throws Exception
   {
      Files.write(dir.resolve("stations.txt"), List.of(
            "XX|TEST|00|BHZ|44.5|-123.25|79|20|Sensor A|Test Station|2020-01-01T00:00:00|",
            "XX|TEST|00|BHN|44.5|-123.25|79|20|Sensor A|Test Station|2020-01-01T00:00:00|",
            "XX|QUIET||SHZ|40.0|-105.5|1655|50|Sensor B|Quiet Station|2020-01-01T00:00:00|"));
      Path mseedDir = Files.createDirectory(dir.resolve("mseed"));
      ByteArrayOutputStream file = new ByteArrayOutputStream();
      // Record r holds the values r*100 to r*100+99 as big-endian ints, so each value tells which
      // record and sample it came from.
      for (int r = 0; r < 3; r++)
      {
         ByteBuffer samples = ByteBuffer.allocate(400);
         for (int i = 0; i < 100; i++)
         {
            samples.putInt(r * 100 + i);
         }
         MiniSeedCreator creator = new MiniSeedCreator();
         creator.setStaChaNetLoc("TEST", "XX", "BHN", "00");
         // Each record starts 5000 ms after the one before and holds 100 samples, which is 20
         // samples/s, as in the station list.
         creator.setValues(50.0, samples.array(), (byte)3, 100, r + 1, START + r * 5000);
         file.write(creator.createMiniSeedMsg().getMessageDataArray());
      }
      Files.write(mseedDir.resolve("XX.TEST.00.BHN.mseed"), file.toByteArray());
      int port;
      // Binding port 0 lets the system pick a free port, which is released again before the server
      // binds it.
      try (ServerSocket free = new ServerSocket(0))
      {
         port = free.getLocalPort();
      }
      FdsnStandIn.main(new String[] { Integer.toString(port), dir.resolve("stations.txt").toString(),
            mseedDir.toString() });
      // The connection only succeeds once the server listens, so setup fails here instead of in a
      // test if it is not up.
      try (Socket socket = new Socket("localhost", port))
      {
         // started
      }
      String base = "http://localhost:" + port + "/fdsnws/";
      dmcCommunication = DmcCommunication.createDmcCommunication(base + "station/1/", base + "dataselect/1/");
   }

   @Test
   void stationListingAndDataselectSamples()
   {
      Collection<DmcSource> sources = dmcCommunication.getSources("XX", "TEST", "00", "BHN", null);
      assertEquals(1, sources.size());
      DmcSource source = sources.iterator().next();
      assertEquals("XX_TEST_00_BHN", source.toString());
      assertEquals("Test Station", source.getLocation());
      assertEquals(-123.25f, source.getLongitude());
      assertEquals(20.0, source.getSampleRate());

      DmcSourceProperties sp = new DmcSourceProperties("TEST", "XX_TEST_00_BHN", "", 0, 0, null, "XX", "TEST",
            "00", "BHN", 0, null, "", "", 0, 0, null);
      List<Float> values = new ArrayList<>();
      // The window from START+5000 to START+9000 lies inside the second record, which comes back
      // whole: it starts at START+5000 and holds 100 to 199.
      for (Iterator<Segment> it = dmcCommunication.getSegments(sp, START + 5000, START + 9000); it.hasNext();)
      {
         Segment segment = it.next();
         assertEquals(START + 5000, segment.getTimeStamp(0));
         for (int i = 0; i < segment.getNumSamples(); i++)
         {
            values.add(segment.getSample(i));
         }
      }
      assertEquals(100, values.size());
      assertEquals(100f, values.get(0));
      assertEquals(199f, values.get(99));
   }

   @Test
   void stationWithoutDataIsReportedOffline()
   {
      // The station list gives QUIET an empty location code, which is passed here as "--".
      assertFalse(dmcCommunication.isOnline("XX", "QUIET", "--", "SHZ", null));
      assertFalse(dmcCommunication.getSegments(new DmcSourceProperties("QUIET", "XX_QUIET_--_SHZ", "", 0, 0, null,
            "XX", "QUIET", "--", "SHZ", 0, null, "", "", 0, 0, null), START, START + 15000).hasNext());
   }

   @Test
   void mapPickGivesTheFirstChannelWithData()
   {
      // BHZ is listed first but has no records, so the expected BHN shows that channels without
      // data are passed over.
      DmcSource source = dmcCommunication.getDetails(
            new PartialDmcSource("XX", "TEST", ChannelType.ALL, 44.5f, -123.25f), null);
      assertEquals("XX_TEST_00_BHN", source.toString());
   }
}

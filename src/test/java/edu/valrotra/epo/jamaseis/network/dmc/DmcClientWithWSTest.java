/*
 * Checks that DmcClientWithWS fills the backlog of a station 40 minutes behind from FDSN web
 * services and then carries on over SeedLink. Two sets of three back-to-back 5 s miniSEED records
 * are written, one served by FdsnStandIn with a station list and one by SeedLinkStandIn, each on
 * its own free local port. A DMCDataSource that names both services is fed by the client on a
 * daemon thread until its last time stamp reaches the end of the second set. The assertions then
 * require exactly the samples of all six records.
 */
package edu.valrotra.epo.jamaseis.network.dmc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendalia.slinkutil.mseed.MiniSeedCreator;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManager;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.options.JamaseisPreferences;
import edu.valrotra.epo.jamaseis.streamview.DMCDataSource;
import edu.valrotra.epo.jamaseis.streamview.DmcSourceProperties;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import fdsnstandin.FdsnStandIn;
import seedlinkstandin.SeedLinkStandIn;

/**
 * A new source 40 minutes behind: dataselect (FDSN stand-in) fills its first 15 s, SeedLink (SeedLink
 * stand-in) the next 15 s.
 */
@Timeout(60)
class DmcClientWithWSTest
{
   @TempDir
   Path dir;

   /**
    * Binding port 0 lets the system pick an unused port, which is closed again before it is
    * returned, so the port is only likely, not certain, to still be free when a server binds it.
    */
   private static int freePort() throws Exception
   {
      try (ServerSocket free = new ServerSocket(0))
      {
         return free.getLocalPort();
      }
   }

   /**
    * Builds three consecutive records for the given station and writes them into one file,
    * creating missing parent directories such as ws/ or sl/ under the temporary directory.
    */
   private static void write(Path file, String sta, long start) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int r = 0; r < 3; r++)
      {
         // 100 ints of 4 bytes each fill the 400-byte buffer exactly.
         ByteBuffer samples = ByteBuffer.allocate(400);
         for (int i = 0; i < 100; i++)
         {
            samples.putInt(i);
         }
         MiniSeedCreator creator = new MiniSeedCreator();
         creator.setStaChaNetLoc(sta, "XX", "BHZ", "00");
         // Record r starts r * 5000 ms after start, and 100 samples 50 ms apart span 5 s, so the
         // three records cover 15 s without gaps or overlap.
         creator.setValues(50.0, samples.array(), (byte)3, 100, r + 1, start + r * 5000);
         out.write(creator.createMiniSeedMsg().getMessageDataArray());
      }
      Files.createDirectories(file.getParent());
      Files.write(file, out.toByteArray());
   }

   @Test
   void webServicesFillTheBacklogAndSeedLinkContinues() throws Exception
   {
      JamaseisPreferences.configure();
      // Seconds modulo 10000 give a station code of up to four digits after "G", so repeated runs
      // seldom reuse the same station name.
      String sta = "G" + System.currentTimeMillis() / 1000 % 10000;
      // Whole seconds, 2400 s back, converted to milliseconds, so every record time lands on a
      // whole second.
      long start = (System.currentTimeMillis() / 1000 - 2400) * 1000;
      write(dir.resolve("ws/a.mseed"), sta, start);
      // The SeedLink set begins 15000 ms after start, right where the third web-service record
      // ends.
      write(dir.resolve("sl/a.mseed"), sta, start + 15000);
      Files.write(dir.resolve("stations.txt"), List.of(
            "XX|" + sta + "|00|BHZ|44.5|-123.25|79|20|Sensor|Site|2020-01-01T00:00:00|"));
      int wsPort = freePort();
      // FdsnStandIn.main has to return for the test to go on, while SeedLinkStandIn.main is run on
      // its own daemon thread below.
      FdsnStandIn.main(new String[] { Integer.toString(wsPort), dir.resolve("stations.txt").toString(),
            dir.resolve("ws").toString() });
      int slPort = freePort();
      Thread server = new Thread(() ->
      {
         try
         {
            SeedLinkStandIn.main(new String[] { Integer.toString(slPort), dir.resolve("sl").toString() });
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      });
      server.setDaemon(true);
      server.start();
      // The sleep sits in the loop's update clause, so a 50 ms pause follows every attempt until a
      // connection is accepted; only the class-wide 60 s timeout bounds this wait.
      for (boolean up = false; !up; Thread.sleep(50))
      {
         try (Socket socket = new Socket("localhost", slPort))
         {
            up = true;
         }
         catch (Exception ex)
         {
            // not yet
         }
      }
      String base = "http://localhost:" + wsPort + "/fdsnws/";
      String id = "XX_" + sta + "_00_BHZ";
      DmcSourceProperties props = new DmcSourceProperties(id, id, "", 0, 0,
            DeviceManager.getInstance().getDeviceType(255, "SeedLink", 0.05), "XX", sta, "00", "BHZ", 0,
            "localhost:" + slPort, base + "dataselect/1/", base + "station/1/", 0, 3600000, "");
      DMCDataSource source = new DMCDataSource(props, JamaseisDataManager.get(props), DataForm.DMC_RAW);
      // The SeedLink client and the DmcCommunication point at the same SeedLink address and the
      // same station and dataselect URLs as the source properties.
      DmcClientWithWS client = new DmcClientWithWS(new DmcSeedLinkClient(source, new AddressInfo("localhost:" + slPort)),
            DmcCommunication.createDmcCommunication("localhost:" + slPort, base + "station/1/", base + "dataselect/1/"));
      Thread run = new Thread(client);
      run.setDaemon(true);
      run.start();
      // Polls every 100 ms until the last sample of the SeedLink set has arrived; if it never
      // does, the class timeout fails the test.
      while (source.getLastTimeStamp() < start + 29950)
      {
         Thread.sleep(100);
      }
      source.setUnwanted();
      // Two sets of three records of 100 samples make 600, and the last time stamp is start +
      // 15000 + 10000 + 99 * 50 = start + 29950; a duplicated or dropped record would change the
      // count.
      assertEquals(600, source.getNumSamplesCollected());
      assertEquals(start + 29950, source.getLastTimeStamp());
   }
}

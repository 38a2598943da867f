/*
 * Runs SeedLinkClient against a SeedLinkStandIn that is started once for all tests and serves
 * three consecutive 5 s miniSEED records of one channel from a temporary directory. createClient
 * overrides segmentHandler so that every received Segment is collected into the caller's list. The
 * tests cover a time-window request, a STREAMS info request, an address where nothing listens, and
 * closing a real-time run from another thread.
 */
package edu.valrotra.epo.jamaseis.slclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendalia.slinkutil.SLinkStationHandler;
import com.fendalia.slinkutil.mseed.MiniSeedCreator;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.Segment;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import seedlinkstandin.SeedLinkStandIn;

/**
 * SeedLinkClient against the SeedLink stand-in serving three records of XX.ST1..BHZ.
 */
@Timeout(30)
class SeedLinkClientTest
{
   /** 2024-02-14 13:05:00 UTC; the records are 5 s long. */
   private static final long START = 1707915900000L;

   @TempDir
   static Path dir;

   private static AddressInfo address;

   /**
    * The raw bytes of each record, kept so that a received segment can be compared with them byte
    * for byte.
    */
   private static final List<byte[]> records = new ArrayList<>();

   @BeforeAll
   static void startStandIn() throws Exception
   {
      ByteArrayOutputStream file = new ByteArrayOutputStream();
      for (int r = 0; r < 3; r++)
      {
         ByteBuffer samples = ByteBuffer.allocate(400);
         for (int i = 0; i < 100; i++)
         {
            // Record r holds r * 1000 + i, so the last sample of record 2 is 2099.
            samples.putInt(r * 1000 + i);
         }
         MiniSeedCreator creator = new MiniSeedCreator();
         creator.setStaChaNetLoc("ST1", "XX", "BHZ", "--");
         // Records start 5000 ms apart and hold 100 samples 50 ms apart, so they run from START to
         // START + 14950 without gaps.
         creator.setValues(50.0, samples.array(), (byte)3, 100, r + 1, START + r * 5000);
         records.add(creator.createMiniSeedMsg().getMessageDataArray());
         file.write(records.get(r));
      }
      Files.write(dir.resolve("XX.ST1.mseed"), file.toByteArray());
      int port;
      try (ServerSocket free = new ServerSocket(0))
      {
         port = free.getLocalPort();
      }
      String[] args = { Integer.toString(port), dir.toString() };
      Thread server = new Thread(() ->
      {
         try
         {
            SeedLinkStandIn.main(args);
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      });
      server.setDaemon(true);
      server.start();
      // The address is parsed before the server is up; the loop below retries every 50 ms until a
      // connection is accepted, bounded only by the 30 s class timeout.
      address = SeedLinkClient.getSeedLinkAddress("localhost:" + port);
      for (;;)
      {
         try (Socket socket = new Socket("localhost", port))
         {
            break;
         }
         catch (Exception ex)
         {
            Thread.sleep(50);
         }
      }
   }

   private static SeedLinkClient createClient(List<Segment> segments)
   {
      SeedLinkClient client = new SeedLinkClient(address)
      {
         @Override
         protected boolean segmentHandler(Segment segment)
         {
            segments.add(segment);
            return false;
         }
      };
      client.slconn.setNetTimout(5);
      client.slconn.terminateDisconnect();
      return client;
   }

   @Test
   void timeWindowArrivesAsSegmentsCarryingTheirRecords()
   {
      List<Segment> segments = new ArrayList<>();
      SeedLinkClient client = createClient(segments);
      // The window asks for a blank location while the records carry "--"; the three segments
      // checked below show that the request still matches them.
      client.init(new StaChaNetLoc("ST1", "XX", "BHZ", "  "), new Date(START), new Date(START + 15000));
      client.run();
      // The window START to START + 15000 covers all three records; the last one starts at START +
      // 10000 and ends at START + 10000 + 99 * 50 = START + 14950.
      assertEquals(3, segments.size());
      Segment last = segments.get(2);
      assertEquals(START + 10000, last.getFirstTimeStamp());
      assertEquals(START + 14950, last.getLastTimeStamp());
      assertEquals(100, last.getNumSamples());
      assertEquals(2099f, last.getSample(99));
      // The segment also carries the unchanged raw record as an IDataMessage.
      assertArrayEquals(records.get(2), ((IDataMessage)last).getMessageDataArray());
   }

   @Test
   void infoStreamsListsTheServedStream() throws Exception
   {
      SeedLinkClient client = createClient(new ArrayList<>());
      // Setting infolevel instead of calling init makes the run fetch the STREAMS info, whose text
      // is then parsed by SLinkStationHandler and must name the served channel with location "--".
      client.infolevel = "STREAMS";
      client.run();
      SLinkStationHandler handler = new SLinkStationHandler();
      assertNull(handler.processStation(client.slconn.getInfoString()));
      assertEquals("XX_ST1_--_BHZ", handler.getNetworkCode() + "_" + handler.getStationCode()
         + "_" + handler.getLocationCode() + "_" + handler.getChannelCode());
   }

   @Test
   void wrongAddressEndsTheRunWithoutInfo() throws Exception
   {
      // Nothing listens on the freshly freed port, so run has to return on its own and leave the
      // info string empty.
      int port;
      try (ServerSocket free = new ServerSocket(0))
      {
         port = free.getLocalPort();
      }
      SeedLinkClient client = new SeedLinkClient(new AddressInfo("localhost:" + port));
      client.slconn.terminateDisconnect();
      client.infolevel = "CAPABILITIES";
      client.run();
      assertEquals("", client.slconn.getInfoString());
   }

   @Test
   void closeEndsARealTimeRun() throws Exception
   {
      SeedLinkClient client = createClient(new ArrayList<>());
      // Null start and end times request data with no end, so the run is started on its own
      // thread, closed after 500 ms and given 10 s to finish, after which isKilled must report
      // true.
      client.init(new StaChaNetLoc("ST1", "XX", "BHZ", "--"), null, null);
      Thread run = new Thread(client);
      run.start();
      Thread.sleep(500);
      client.close();
      run.join(10000);
      assertTrue(!run.isAlive() && client.isKilled());
   }
}

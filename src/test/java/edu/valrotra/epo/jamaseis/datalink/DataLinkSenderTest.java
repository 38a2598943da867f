/*
 * Checks that the DataLink sender delivers miniSEED records of two sizes to a ring server in
 * order, and that a message without data sent first does not hold them back. A free port is
 * written into a temporary server.cfg with a 100 ms retry delay. DataLinkStandIn is started in its
 * own JVM on that port, writing under out, and the sender runs on its own thread. The test then
 * polls the output file until it holds the two records byte for byte.
 */
package edu.valrotra.epo.jamaseis.datalink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.MiniSeedMsgHldr;
import com.fendalia.slinkutil.mseed.EncodedData;
import com.fendalia.slinkutil.mseed.IntCodec;
import com.fendalia.slinkutil.mseed.MiniSeedCreator;

import datalinkstandin.DataLinkStandIn;

import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataLinkSenderTest
{
   @TempDir
   Path dir;

   /**
    * Set once the free port is known, and read later by startStandIn.
    */
   private int port;

   /**
    * Records of any size reach the ring server, and a message without data does not hold up the
    * ones after it.
    */
   @Test
   void recordsReachTheRingServer() throws Exception
   {
      // The socket is closed at once; only its port number is kept.
      try (ServerSocket socket = new ServerSocket(0))
      {
         port = socket.getLocalPort();
      }
      final File cfg = dir.resolve("server.cfg").toFile();
      Files.writeString(cfg.toPath(), "datalinkaddress localhost:" + port + "\ndatalinkretrydelay 100\n");
      final DataLinkSender sender = DataLinkSender.createDataLinkSender(new ServerOptionsManager(cfg));
      final MiniSeedCreator creator = new MiniSeedCreator();
      creator.setStaChaNetLoc("STA1", "XX", "BHZ", "00");
      final IMiniSeedMsg first = record(creator, 0L);
      // The second record is 256 bytes, and the length exponent 8 gives 2^8 = 256, so the two
      // records differ in size.
      creator.setRecordSize(256);
      creator.setDataRecordLength((byte) 8);
      final IMiniSeedMsg second = record(creator, 1000L);
      final Path file = dir.resolve("out").resolve("XX_STA1_00_BHZ.MSEED");
      final ByteArrayOutputStream expected = new ByteArrayOutputStream();
      final Process standIn = startStandIn();
      new Thread(sender).start();
      try
      {
         // A holder with null data for the same stream goes first; it must not delay the two real
         // records.
         sender.processMiniSeedMessage(new MiniSeedMsgHldr(first.getStaChaNetLoc(), null, 0L, 0L, 50.0, null, 0));
         sender.processMiniSeedMessage(first);
         sender.processMiniSeedMessage(second);
         // The file must hold the two records' bytes back to back, first record then second.
         expected.write(first.getMessageDataArray());
         expected.write(second.getMessageDataArray());
         awaitContent(file, expected.toByteArray());
      }
      finally
      {
         sender.stop();
         standIn.destroy();
      }
   }

   private static IMiniSeedMsg record(final MiniSeedCreator creator, final long startTime) throws Exception
   {
      // Four samples, the last one being the start time, so the two records carry different data.
      final EncodedData data = new IntCodec().encode(new int[] { 1, -2, 3, (int) startTime }, 4);
      creator.setValues(50.0, data.getEncodedData(), data.getEncodingFormat(), 4, 1, startTime);
      return creator.createMiniSeedMsg();
   }

   private Process startStandIn() throws Exception
   {
      // The class path is the location DataLinkStandIn was loaded from, so the child JVM can run
      // that class.
      final String classes = new File(DataLinkStandIn.class.getProtectionDomain().getCodeSource().getLocation()
            .toURI()).getPath();
      return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
            DataLinkStandIn.class.getName(), Integer.toString(port), dir.resolve("out").toString())
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
   }

   /**
    * Polls every 100 ms, at most 100 times (about 10 s), until the file exists and is at least as
    * long as expected, then compares the whole file, so a longer file also fails.
    */
   private static void awaitContent(final Path file, final byte[] expected) throws Exception
   {
      for (int i = 0; i < 100 && !(Files.exists(file) && Files.size(file) >= expected.length); i++)
      {
         Thread.sleep(100);
      }
      assertArrayEquals(expected, Files.readAllBytes(file));
   }
}

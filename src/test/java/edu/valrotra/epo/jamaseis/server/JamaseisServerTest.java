/*
 * Integration tests that start a SocketConnectionListener on a free port with a StreamManagerImp
 * built from a temporary server.cfg and a one-line streams.cfg, then talk to it as a client
 * through NetworkProtocol. A fresh listener is started before each test and stopped and destroyed
 * after it. The tests cover a sender whose station name differs from the registered one, a
 * FILE_DATA upload that is stored as a PNG, the WebServer's password-protected pages and its
 * answer to a version check, and whether the ids in the repository's streams.cfg survive a round
 * trip through miniSEED file names.
 */
package edu.valrotra.epo.jamaseis.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.PwUtilFns;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.DeviceManagerMemory;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedMessageManager;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionChecker;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerResult;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JamaseisServerTest
{
   @TempDir
   Path dir;

   private ConnectionListener listener;

   private StreamManager manager;

   private int port;

   private ServerOptionsManager serverOptions;

   private static int freePort() throws Exception
   {
      try (ServerSocket socket = new ServerSocket(0))
      {
         return socket.getLocalPort();
      }
   }

   /**
    * Options for NetworkProtocol and VersionChecker: a fixed 1 s reconnect time and 5 s timeout,
    * no SeedLink address, no network logging and the given server address.
    */
   private static Options options(final AddressInfo serverAddress)
   {
      return new Options()
      {
         public int getReconnectTime()
         {
            return 1000;
         }

         public AddressInfo getSeedLinkAddress()
         {
            return null;
         }

         public AddressInfo getServerAddress()
         {
            return serverAddress;
         }

         public int getTimeout()
         {
            return 5000;
         }

         public boolean isLogNetwork()
         {
            return false;
         }
      };
   }

   @BeforeEach
   void start() throws Exception
   {
      // Installs a DeviceManagerMemory as the shared DeviceManager before any stream is built from
      // the stream file.
      DeviceManager.setInstance(new DeviceManagerMemory());
      port = freePort();
      final File cfg = dir.resolve("server.cfg").toFile();
      // The listener and the web server get separate free ports; stored miniSEED goes to "ms", and
      // screenshots go to the temporary directory itself, which is where the screenshot test
      // looks.
      Files.writeString(cfg.toPath(), "jamaseisportnum " + port + "\nwebserverportnum " + freePort()
         + "\nwebservicesusername admin\nminiseeddirectory " + dir.resolve("ms") + "\nscreenshotdirectory " + dir + "\n");
      final File streams = dir.resolve("streams.cfg").toFile();
      // One registered stream: id S_AB_00_BHZ, password pw, name Registered, the two numbers 1.0
      // and 2.0, Lab and type REMOTE. The sender test repeats all of these except the name.
      Files.writeString(streams.toPath(), "S_AB_00_BHZ|pw|Registered|1.0|2.0|Lab|0|REMOTE||\n");
      serverOptions = new ServerOptionsManager(cfg);
      manager = new StreamManagerImp(streams, serverOptions, null);
      // The test requires init to return null before the listener is started on the manager.
      assertEquals(null, manager.init());
      listener = new SocketConnectionListener(manager, serverOptions);
      listener.start();
   }

   @AfterEach
   void stop() throws Exception
   {
      listener.stop();
      listener.destroy();
   }

   /**
    * A sender whose station description differs from the stream file is told the registered one.
    */
   @Test
   void senderParamsGetsTheRegisteredStationInformation() throws Exception
   {
      try (NetworkProtocol networkProtocol = new NetworkProtocol(options(new AddressInfo("localhost", port))))
      {
         // The fields follow in the order the SENDER_PARAMS connection reads them: id, password,
         // device type, name, Lab and the two floats. Only "Renamed" differs from the stream file.
         networkProtocol.connectAs(ConnectionType.SENDER_PARAMS);
         final ProtocolOutput out = networkProtocol.getProtocolOutput();
         out.writeString("S_AB_00_BHZ");
         out.writeString("pw");
         IDeviceProperties.writeDeviceType(out, 0);
         out.writeString("Renamed");
         out.writeString("Lab");
         out.writeFloat(1.0f);
         out.writeFloat(2.0f);
         out.flush();
         // A mismatched name gives a WARNING, not a failure, followed by a message byte and the
         // registered name "Registered".
         assertEquals(ResponseType.WARNING, networkProtocol.getResponseType());
         final ProtocolInput in = networkProtocol.getProtocolInput();
         assertEquals(ResponseMessage.STATION_INFORMATION_MISMATCH, ResponseMessage.getFromByteValue(in.readByte()));
         assertEquals("Registered", in.readString());
      }
   }

   /**
    * A screenshot sent as FILE_DATA lands as "<id>.png" in the screenshot directory.
    */
   @Test
   void screenshotReachesTheScreenshotDirectory() throws Exception
   {
      final byte[] image = {(byte) 0x89, 'P', 'N', 'G'};
      try (NetworkProtocol networkProtocol = new NetworkProtocol(options(new AddressInfo("localhost", port))))
      {
         networkProtocol.connectAs(ConnectionType.FILE_DATA);
         final ProtocolOutput out = networkProtocol.getProtocolOutput();
         // The id and password are sent after the leading int, and the file bytes follow only once
         // the server has answered SUCCESS.
         out.writeInt(0);
         out.writeString("S_AB_00_BHZ");
         out.writeString("pw");
         out.flush();
         assertEquals(ResponseType.SUCCESS, networkProtocol.getResponseType());
         out.writeBytes(image, image.length);
         out.writeInt(-1);
         out.flush();
      }
      final Path png = dir.resolve("S_AB_00_BHZ.png");
      // The server writes the file on its own, so the test polls up to 50 times at 100 ms (5 s in
      // all) until the file exists with all four bytes; checking the size keeps a partly written
      // file from being read.
      for (int i = 0; i < 50 && !(Files.exists(png) && Files.size(png) == image.length); i++)
      {
         Thread.sleep(100);
      }
      assertArrayEquals(image, Files.readAllBytes(png));
   }

   /**
    * The pages under /request/ need the configured password, and the protocol answers over HTTP
    * POST: a version check gets the version of version/version.dat.
    */
   @Test
   void webPagesNeedThePasswordAndPostAnswersTheVersionCheck() throws Exception
   {
      // The web credentials come from JVM-wide system properties that are set before the WebServer
      // is built and cleared in the finally block.
      System.setProperty("JAMASEIS_WEB_USERNAME", "admin");
      System.setProperty("JAMASEIS_WEB_PASSWORD", "secret");
      final WebServer webServer = new WebServer(serverOptions);
      try
      {
         webServer.init(manager);
         webServer.start();
         final String base = "http://localhost:" + serverOptions.getWebserverPortNum();
         final URL streams = new URL(base + "/request/streams");
         // A request without authorization is refused with 401; the same page with the header from
         // PwUtilFns returns the stream table containing the registered id.
         assertEquals(401, ((HttpURLConnection) streams.openConnection()).getResponseCode());
         final HttpURLConnection con = (HttpURLConnection) streams.openConnection();
         con.setRequestProperty(PwUtilFns.getAuthorizationRequestPropertyKey(),
            PwUtilFns.getAuthorizationRequestPropertyValue());
         assertTrue(new String(con.getInputStream().readAllBytes()).contains("<td>S_AB_00_BHZ</td>"));
         // The server address derived from the web base URL makes the version check go to the
         // WebServer instead of the socket listener.
         final VersionCheckerResult result = new VersionChecker().checkVersion(
            options(JamaseisOptions.getServerAddress(base)));
         assertTrue(result.isCompatible(), result.getErrorMessage());
         assertEquals(VersionManager.getVersion(), result.getLatestVersion().getVersion());
      }
      finally
      {
         System.clearProperty("JAMASEIS_WEB_USERNAME");
         System.clearProperty("JAMASEIS_WEB_PASSWORD");
         webServer.stop();
         webServer.destroy();
      }
   }

   /**
    * The ids of the shipped stream file are the ids their stored miniSEED files are matched back
    * by when the server starts, so a restart keeps the stored data.
    */
   @Test
   void shippedStreamIdsMatchTheirMiniSeedFiles()
   {
      // Reads streams.cfg from the working directory, not the temporary one, and checks every
      // stream in it.
      final StreamManager shipped = new StreamManagerImp(new File("streams.cfg"), serverOptions, null);
      assertEquals(null, shipped.init());
      for (final Stream stream : shipped.getStreams())
      {
         final StreamInfo streamInfo = stream.getStreamInfo();
         // Builds each stream's file name for the "ms" directory and today's date, parses the id
         // back out of that name and requires it to equal the stream's unique id.
         final File file = MiniSeedMessageManager.getFile("ms", streamInfo, new Date());
         assertEquals(streamInfo.getUniqueId(), MiniSeedMessageManager.getScnl(file).getUniqueId());
      }
   }
}

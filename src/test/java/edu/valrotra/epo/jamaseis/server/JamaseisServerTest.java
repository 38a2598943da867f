package edu.valrotra.epo.jamaseis.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.DeviceManagerMemory;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JamaseisServerTest
{
   @TempDir
   Path dir;

   /**
    * A sender whose station description differs from the stream file is told the registered one.
    */
   @Test
   void senderParamsGetsTheRegisteredStationInformation() throws Exception
   {
      DeviceManager.setInstance(new DeviceManagerMemory());
      final int port;
      try (ServerSocket socket = new ServerSocket(0))
      {
         port = socket.getLocalPort();
      }
      final File cfg = dir.resolve("server.cfg").toFile();
      Files.writeString(cfg.toPath(), "jamaseisportnum " + port + "\nminiseeddirectory " + dir.resolve("ms") + "\n");
      final File streams = dir.resolve("streams.cfg").toFile();
      Files.writeString(streams.toPath(), "S_AB_00_BHZ|pw|Registered|1.0|2.0|Lab|0|REMOTE||\n");
      final ServerOptionsManager serverOptions = new ServerOptionsManager(cfg);
      final StreamManager manager = new StreamManagerImp(streams, serverOptions, null);
      assertEquals(null, manager.init());
      final ConnectionListener listener = new SocketConnectionListener(manager, serverOptions);
      listener.start();
      final Options options = new Options()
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
            return new AddressInfo("localhost", port);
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
      try (NetworkProtocol networkProtocol = new NetworkProtocol(options))
      {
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
         assertEquals(ResponseType.WARNING, networkProtocol.getResponseType());
         final ProtocolInput in = networkProtocol.getProtocolInput();
         assertEquals(ResponseMessage.STATION_INFORMATION_MISMATCH, ResponseMessage.getFromByteValue(in.readByte()));
         assertEquals("Registered", in.readString());
      }
      finally
      {
         listener.stop();
         listener.destroy();
      }
   }
}

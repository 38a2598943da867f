/*
 * Checks that a wrong password gets LOGIN_ERROR and the right one uploads a file byte for byte. A
 * local FTP server runs under user "shot", a loopback relay listens on a port the system picks,
 * and ConnectionFactory is pointed at the relay. The relay accepts on one thread, tunnel handles
 * each CONNECT request on its own thread, and pipe copies each direction on a further thread. The
 * finally block removes the proxy and stops the relay and the server, even when an assertion
 * fails.
 */
package edu.valrotra.epo.jamaseis.UI;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.UI.settings.FTPServerStatus;
import edu.valrotra.epo.jamaseis.common.ConnectionFactory;

import ftpstandin.FtpStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program always connects to the FTP port 21, so the test passes its connections through
 * ConnectionFactory's proxy: a small HTTP CONNECT relay that sends port 21 to the test server.
 */
class FTPClientConnectionTest
{
   @TempDir
   Path home;

   @Test
   void uploadsWithTheRightPasswordOnly() throws Exception
   {
      final FtpServer server = FtpStandIn.start(0, "shot", "secret", home.toFile());
      // Port 0 lets the system pick a free port, and binding to loopback keeps the relay off other
      // interfaces.
      final ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
      // The relay must send port 21 here, so the server's real port is read from its listener.
      final int ftpPort = ((DefaultFtpServer) server).getListener("default").getPort();
      // accept blocks, so the relay needs its own thread; closing the socket in finally ends it.
      new Thread(() -> relay(relay, ftpPort)).start();
      ConnectionFactory.getInstance().setProxy(
            new Proxy(Proxy.Type.HTTP, new InetSocketAddress(relay.getInetAddress(), relay.getLocalPort())));
      // Both connections are closed before the finally block clears the proxy.
      try (FTPClientConnection bad = connection("wrong"); FTPClientConnection ftp = connection("secret"))
      {
         assertEquals(FTPServerStatus.LOGIN_ERROR, bad.connect());

         assertEquals(FTPServerStatus.LOGIN_SUCCESSFUL, ftp.connect());
         assertTrue(ftp.setBinaryMode());
         // Includes 0x00 and 0xFF bytes, which a text-mode transfer could alter, so the comparison
         // below also tests binary mode.
         final byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, -1};
         // Closing the stream finishes the upload before logout.
         try (OutputStream out = ftp.storeFileStream("AB_CDE.png"))
         {
            out.write(image);
         }
         ftp.logout();
         assertArrayEquals(image, Files.readAllBytes(home.resolve("AB_CDE.png")));
      }
      finally
      {
         // ConnectionFactory is shared, so the proxy is removed to keep later tests from going
         // through a closed relay.
         ConnectionFactory.getInstance().setProxy(null);
         relay.close();
         server.stop();
      }
   }

   private static FTPClientConnection connection(String password)
   {
      final FTPClientConnection ftp = new FTPClientConnection();
      ftp.setFTPServerName("localhost");
      ftp.setFTPWorkingDirectory("/");
      ftp.setFTPUserName("shot");
      ftp.setFTPPassword(password);
      return ftp;
   }

   /**
    * Opens each tunnel asked for, to the test server in place of port 21. Each runs on its own
    * thread, so a connection from another test's leftover thread cannot stall or end the relay.
    */
   private static void relay(ServerSocket relay, int ftpPort)
   {
      try
      {
         for (;;)
         {
            final Socket client = relay.accept();
            new Thread(() -> tunnel(client, ftpPort)).start();
         }
      }
      catch (IOException ex)
      {
         // the relay was closed
      }
   }

   private static void tunnel(Socket client, int ftpPort)
   {
      try
      {
         final InputStream in = client.getInputStream();
         final StringBuilder head = new StringBuilder();
         int c;
         // Reads one byte at a time until the blank line, so no byte after the head is consumed;
         // pipe forwards the rest from the same stream.
         while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0)
         {
            head.append((char) c);
         }
         // The second word of a request line such as "CONNECT localhost:21 HTTP/1.1" is the
         // target.
         final String target = head.toString().split(" ")[1];
         // Takes the text after the last colon, so "localhost:21" gives 21.
         final int port = Integer.parseInt(target.substring(target.lastIndexOf(':') + 1));
         // Only port 21 is redirected; any other port is opened unchanged on loopback.
         final Socket server = new Socket(InetAddress.getLoopbackAddress(), port == 21 ? ftpPort : port);
         // The tunnel is confirmed before any server bytes are piped, so the client reads the 200
         // reply first.
         client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
         pipe(in, server);
         pipe(server.getInputStream(), client);
      }
      catch (IOException | RuntimeException ex)
      {
         // A head with no target, or a port that is not a number, throws a RuntimeException;
         // either way only the client is closed and this tunnel ends.
         try
         {
            client.close();
         }
         catch (IOException closeEx)
         {
            // already closed
         }
      }
   }

   private static void pipe(InputStream in, Socket to)
   {
      new Thread(() ->
      {
         // Closing the destination when its source ends also makes the other direction's read on
         // that socket fail, so both threads of a tunnel stop.
         try (to)
         {
            in.transferTo(to.getOutputStream());
         }
         catch (IOException ex)
         {
            // either side closed
         }
      }).start();
   }
}

// Stand-in for a DataLink ring server (an outside host the program's server writes to): accepts
// ID and WRITE on a loopback port and stores what it receives. Only what this project's client uses.
package datalinkstandin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * A DataLink server that appends the packets written to it to files, one file per stream id.
 * <p>
 * Start: {@code java datalinkstandin.DataLinkStandIn <port> <dir>}. It listens on the loopback
 * address. "ID ..." is answered with the server's id and capabilities (PACKETSIZE:512 WRITE).
 * "WRITE &lt;streamid&gt; &lt;hpstart&gt; &lt;hpend&gt; &lt;flags&gt; &lt;size&gt;" with its data is appended to
 * &lt;dir&gt;/&lt;streamid with '/' as '.'&gt;, e.g. XX_STA_00_BHZ.MSEED; with flag A it is answered
 * "OK &lt;packet id&gt; 0", or "ERROR 0 &lt;size&gt;" and a message. Other commands get an ERROR.
 */
public class DataLinkStandIn
{
   private static final int PACKET_SIZE = 512;

   private static final String SERVER_ID = "ID DataLink DataLinkStandIn v1.0 :: DLPROTO:1.0 PACKETSIZE:"
         + PACKET_SIZE + " WRITE";

   public static void main(String[] args) throws IOException
   {
      if (args.length != 2)
      {
         System.err.println("usage: java datalinkstandin.DataLinkStandIn <port> <dir>");
         System.exit(1);
      }
      int port = Integer.parseInt(args[0]);
      DataLinkStandIn server = new DataLinkStandIn(Paths.get(args[1]));
      Files.createDirectories(server.dir);
      System.out.println("storing DataLink packets in " + server.dir + ", port " + port);
      try (ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()))
      {
         while (true)
         {
            Socket socket = serverSocket.accept();
            new Thread(() -> server.serve(socket), "DataLinkStandIn-session").start();
         }
      }
   }

   private final Path dir;

   private long packetId;

   private DataLinkStandIn(Path dir)
   {
      this.dir = dir;
   }

   /**
    * Appends the data of a WRITE to the stream's file.
    * @return the packet id given to it
    */
   private synchronized long store(String streamid, byte[] data) throws IOException
   {
      Path file = dir.resolve(streamid.replace('/', '.'));
      Files.write(file, data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      return ++packetId;
   }

   private void reply(OutputStream out, String header, String message) throws IOException
   {
      byte[] head = header.getBytes(StandardCharsets.US_ASCII);
      out.write('D');
      out.write('L');
      out.write(head.length);
      out.write(head);
      out.write(message.getBytes(StandardCharsets.US_ASCII));
      out.flush();
   }

   private void serve(Socket socket)
   {
      String client = socket.getRemoteSocketAddress().toString();
      System.out.println("connection from " + client);
      try (Socket s = socket)
      {
         DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
         OutputStream out = s.getOutputStream();
         while (true)
         {
            byte[] start = new byte[3];
            in.readFully(start);
            if (start[0] != 'D' || start[1] != 'L')
            {
               System.out.println(client + ": not a DataLink packet");
               return;
            }
            byte[] head = new byte[start[2] & 0xFF];
            in.readFully(head);
            String header = new String(head, StandardCharsets.US_ASCII);
            String[] words = header.split(" ");
            if ("ID".equals(words[0]))
            {
               System.out.println(client + ": " + header);
               reply(out, SERVER_ID, "");
            }
            else if ("WRITE".equals(words[0]) && words.length == 6)
            {
               byte[] data = new byte[Integer.parseInt(words[5])];
               in.readFully(data);
               boolean ack = words[4].contains("A");
               if (data.length > PACKET_SIZE)
               {
                  System.out.println(client + ": packet too large: " + header);
                  if (ack)
                  {
                     String message = "packet larger than " + PACKET_SIZE + " bytes";
                     reply(out, "ERROR 0 " + message.length(), message);
                  }
                  continue;
               }
               long id = store(words[1], data);
               System.out.println(client + ": stored " + header);
               if (ack)
               {
                  reply(out, "OK " + id + " 0", "");
               }
            }
            else
            {
               String message = "command not supported: " + words[0];
               reply(out, "ERROR 0 " + message.length(), message);
            }
         }
      }
      catch (EOFException e)
      {
         // the client has gone
      }
      catch (IOException | RuntimeException e)
      {
         System.out.println(client + ": " + e);
      }
      finally
      {
         System.out.println("connection closed " + client);
      }
   }
}

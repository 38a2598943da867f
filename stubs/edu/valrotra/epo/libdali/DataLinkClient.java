// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * A DataLink client over TCP that writes packets to a ring server.
 * <p>
 * Every DataLink packet is "DL", one byte giving the header length, the ASCII header, and for
 * WRITE the data. "ID &lt;client&gt;" is answered "ID DataLink &lt;version&gt; :: &lt;capabilities&gt;"
 * (PACKETSIZE:&lt;n&gt;, WRITE when writing is allowed). "WRITE &lt;streamid&gt; &lt;hpstart&gt; &lt;hpend&gt;
 * &lt;A|N&gt; &lt;size&gt;" is followed by size bytes of data; with A the server answers
 * "OK &lt;value&gt; &lt;size&gt;" or "ERROR &lt;value&gt; &lt;size&gt;", then size bytes of message text.
 * High-precision times are microseconds since 1970.
 */
public class DataLinkClient implements DataLinkConst
{
   private final String clientName;

   private String host;

   private DataInputStream in;

   private int ioTimeout;

   private final IDataLinkLogger logger;

   private int maxPktSize;

   private OutputStream out;

   private int port;

   private final DataLinkProperties properties = new DataLinkProperties();

   private Socket socket;

   private boolean writePerm;

   /**
    * @param clientName the name sent in the ID exchange
    * @param logger receives the log messages
    */
   public DataLinkClient(String clientName, IDataLinkLogger logger)
   {
      this.clientName = clientName;
      this.logger = logger;
   }

   /**
    * Closes the connection, if any.
    */
   public void close()
   {
      Socket sock = socket;
      socket = null;
      if (sock != null)
      {
         try
         {
            sock.close();
         }
         catch (IOException e)
         {
            // nothing more to do
         }
         logger.log(Level.FINE, "DataLink connection to " + host + ":" + port + " closed");
      }
   }

   /**
    * Opens the connection to the server named by init().
    * @return true when connected
    */
   public boolean connect()
   {
      try
      {
         Socket sock = new Socket();
         sock.connect(new InetSocketAddress(host, port), ioTimeout);
         sock.setSoTimeout(ioTimeout);
         in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
         out = new BufferedOutputStream(sock.getOutputStream());
         socket = sock;
         logger.log(Level.FINE, "DataLink connection to " + host + ":" + port + " opened");
         return true;
      }
      catch (IOException e)
      {
         logger.log(Level.WARNING, "cannot connect to DataLink server " + host + ":" + port + ": " + e);
         return false;
      }
   }

   /**
    * Sends ID and reads the server's capabilities (packet size, write permission).
    * @return an error response when the server answers otherwise than with ID, or on failure
    */
   public DataLinkResponse exchangeIDs()
   {
      try
      {
         sendPacket("ID " + clientName, null, 0);
         String header = readHeader();
         if (!header.startsWith("ID "))
         {
            return readReply(header);
         }
         writePerm = false;
         maxPktSize = 0;
         int separator = header.indexOf("::");
         String capabilities = separator < 0 ? "" : header.substring(separator + 2).trim();
         for (String capability : capabilities.split("\\s+"))
         {
            if ("WRITE".equals(capability))
            {
               writePerm = true;
            }
            else if (capability.startsWith("PACKETSIZE:"))
            {
               maxPktSize = Integer.parseInt(capability.substring("PACKETSIZE:".length()));
            }
         }
         logger.log(Level.FINE, "DataLink server: " + header);
         return new DataLinkResponse(false);
      }
      catch (IOException | RuntimeException e)
      {
         logger.log(Level.WARNING, "DataLink ID exchange failed: " + e);
         return new DataLinkResponse(true);
      }
   }

   public DataLinkProperties getDataLinkProperties()
   {
      return properties;
   }

   /**
    * @return the largest packet the server accepts (from the ID exchange)
    */
   public int getMaxPktSize()
   {
      return maxPktSize;
   }

   /**
    * Takes the server address ("host[:port]") and the I/O timeout (ms) from the properties.
    * @return false when no address is set
    */
   public boolean init()
   {
      String address = properties.getProperty(DataLinkPropertiesKey.ADDRESS);
      if (address == null || address.isEmpty())
      {
         logger.log(Level.SEVERE, "no DataLink server address");
         return false;
      }
      int colon = address.lastIndexOf(':');
      host = colon < 0 ? address : address.substring(0, colon);
      port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
      String timeout = properties.getProperty(DataLinkPropertiesKey.IOTIMEOUT);
      ioTimeout = timeout == null ? 0 : Integer.parseInt(timeout);
      return true;
   }

   /**
    * @return true when the server allows writing (from the ID exchange)
    */
   public boolean isWritePerm()
   {
      return writePerm;
   }

   /**
    * Sends a packet to the ring.
    * @param packet the data (a miniSEED record)
    * @param len the number of bytes of packet to send
    * @param sid the stream id
    * @param hpStart the time of the first sample, microseconds since 1970
    * @param hpEnd the time of the last sample, microseconds since 1970
    * @param ack true to wait for the server's answer
    * @return the server's answer (with ack), an empty OK (without), or an error on failure
    */
   public DataLinkResponse write(byte[] packet, int len, IStreamid sid, long hpStart, long hpEnd,
         boolean ack)
   {
      try
      {
         sendPacket("WRITE " + sid.getStreamid() + " " + hpStart + " " + hpEnd + " "
               + (ack ? "A" : "N") + " " + len, packet, len);
         if (!ack)
         {
            return new DataLinkResponse(false);
         }
         return readReply(readHeader());
      }
      catch (IOException | RuntimeException e)
      {
         logger.log(Level.WARNING, "DataLink write failed: " + e);
         return new DataLinkResponse(true);
      }
   }

   /**
    * @return the header of the next packet from the server
    */
   private String readHeader() throws IOException
   {
      byte[] start = new byte[3];
      in.readFully(start);
      if (start[0] != 'D' || start[1] != 'L')
      {
         throw new IOException("not a DataLink packet");
      }
      byte[] header = new byte[start[2] & 0xFF];
      in.readFully(header);
      return new String(header, StandardCharsets.US_ASCII);
   }

   /**
    * Reads the message of an "OK|ERROR [value] size" answer.
    */
   private DataLinkResponse readReply(String header) throws IOException
   {
      String[] words = header.split(" ");
      byte[] text = new byte[Integer.parseInt(words[words.length - 1])];
      in.readFully(text);
      String message = new String(text, StandardCharsets.US_ASCII);
      boolean error = !"OK".equals(words[0]);
      if (error)
      {
         logger.log(Level.WARNING, "DataLink server answered: " + header + " " + message);
      }
      return new DataLinkResponse(error);
   }

   private void sendPacket(String header, byte[] data, int len) throws IOException
   {
      byte[] head = header.getBytes(StandardCharsets.US_ASCII);
      out.write('D');
      out.write('L');
      out.write(head.length);
      out.write(head);
      if (data != null)
      {
         out.write(data, 0, len);
      }
      out.flush();
   }
}

// Stand-in replacement for the nl.knmi.orfeus.seedlink SeedLink client library (not available from a registry): only the members this project calls.
package nl.knmi.orfeus.seedlink.client;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.knmi.orfeus.seedlink.SLLog;
import nl.knmi.orfeus.seedlink.SLPacket;
import nl.knmi.orfeus.seedlink.SeedLinkException;

/**
 * A SeedLink 3 client connection over TCP.
 * <p>
 * Use: set the address ("host:port"), then either select stations with
 * {@link #addStream(String, String, String)} (and a time window with {@link #setBeginTime(Date)}
 * and {@link #setEndTime(Date)}), or ask for an INFO level with {@link #requestInfo(String)}, and
 * call {@link #collect()} until it returns null.
 * <p>
 * Commands are ASCII lines: HELLO, then per station STATION, SELECT, DATA or TIME (each answered
 * "OK" or "ERROR"), then END (multi-station mode); or INFO &lt;level&gt;. Data come as 8-byte
 * SeedLink headers each followed by a 512-byte miniSEED record; a time window ends with "END".
 * When no packet comes within the network timeout, or the connection fails, the connection is
 * closed and opened again after a delay, resuming each station after the last packet received.
 */
public class SeedLinkConnection
{
   /** The usual SeedLink port. */
   public static final int DEFAULT_PORT = 18000;

   /** A station selected for the data transfer. */
   private static class StreamRequest
   {
      private int lastSeq = -1;

      private final String net;

      private final String[] selectors;

      private final String sta;

      private StreamRequest(String net, String sta, String selectors)
      {
         this.net = net;
         this.sta = sta;
         this.selectors = selectors == null || selectors.isBlank() ? new String[0]
               : selectors.trim().split("\\s+");
      }
   }

   /** The XML text of the last complete INFO answer. */
   protected String infoString = "";

   /** Network timeout in seconds: without a packet for this long the connection is reset; 0 for none. */
   protected int netto = 600;

   /** The server address, "host:port". */
   protected String sladdr;

   protected SLLog sllog;

   protected Socket socket;

   protected InputStream socketInputStream;

   protected OutputStream socketOutputStream;

   private Date beginTime;

   private Date endTime;

   private final ByteArrayOutputStream infoBuffer = new ByteArrayOutputStream();

   private String infoLevel;

   private boolean negotiated;

   /** Seconds to wait before connecting again. */
   private final int netdly = 30;

   private final Object pauseLock = new Object();

   private final List<StreamRequest> streams = new ArrayList<>();

   private volatile boolean terminated;

   public SeedLinkConnection(SLLog sllog)
   {
      this.sllog = sllog;
   }

   /**
    * Selects a station for the data transfer.
    * @param net the network code
    * @param sta the station code
    * @param selectors space-separated SeedLink selectors ("[LL]CCC[.T]", '?' wildcards), or null
    *           for all streams of the station
    */
   public void addStream(String net, String sta, String selectors)
   {
      streams.add(new StreamRequest(net, sta, selectors));
   }

   /**
    * Returns the next packet, connecting, negotiating and reconnecting as needed.
    * @return the next data or INFO packet, or null once the connection is terminated or the time
    *         window has ended
    */
   public SLPacket collect()
   {
      while (!terminated)
      {
         try
         {
            if (socket == null)
            {
               connect();
               continue;
            }
            if (!negotiated)
            {
               negotiate();
            }
            SLPacket packet = readPacket();
            if (packet == null)
            {
               sllog.log(false, 1, "[" + sladdr + "] end of time window");
               terminate();
               break;
            }
            if (packet.getType() != SLPacket.TYPE_DATA)
            {
               appendInfo(packet.getMSRecord());
               if (packet.getType() == SLPacket.TYPE_SLINFT)
               {
                  infoString = new String(infoBuffer.toByteArray(), StandardCharsets.UTF_8);
                  infoBuffer.reset();
                  infoLevel = null;
               }
               return packet;
            }
            StreamRequest request = findStream(packet.getMSRecord());
            if (request != null)
            {
               // a time window asked again after a reconnect sends again what came before
               if (endTime != null && packet.getSequenceNumber() <= request.lastSeq)
               {
                  continue;
               }
               request.lastSeq = packet.getSequenceNumber();
            }
            return packet;
         }
         catch (SocketTimeoutException e)
         {
            sllog.log(true, 0, "[" + sladdr + "] network timeout (" + netto + "s), reconnecting");
            reconnectLater();
         }
         catch (Exception e)
         {
            if (!terminated)
            {
               sllog.log(true, 0, "[" + sladdr + "] " + e.getMessage());
            }
            reconnectLater();
         }
      }
      disconnect();
      return null;
   }

   /**
    * Opens the socket and says HELLO.
    * @throws SeedLinkException if the server does not answer as a SeedLink server
    * @throws IOException if the socket fails
    */
   public void connect() throws SeedLinkException, IOException
   {
      String host = sladdr.substring(0, sladdr.indexOf(':'));
      int port = Integer.parseInt(sladdr.substring(sladdr.indexOf(':') + 1));
      Socket sock = new Socket();
      sock.connect(new InetSocketAddress(host, port), netto * 1000);
      socket = sock;
      socketInputStream = sock.getInputStream();
      socketOutputStream = sock.getOutputStream();
      sllog.log(false, 1, "[" + sladdr + "] network socket opened");
      sayHello();
   }

   /**
    * Sends BYE and closes the socket; the next collect() connects again unless terminated.
    */
   public void disconnect()
   {
      Socket sock = socket;
      OutputStream out = socketOutputStream;
      socket = null;
      negotiated = false;
      infoBuffer.reset();
      if (sock != null)
      {
         try
         {
            out.write("BYE\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
         }
         catch (IOException e)
         {
            // the socket is closed below anyway
         }
         try
         {
            sock.close();
         }
         catch (IOException e)
         {
            // nothing more to do
         }
         sllog.log(false, 1, "[" + sladdr + "] network socket closed");
      }
   }

   /**
    * @return the XML text of the last complete INFO answer
    */
   public String getInfoString()
   {
      return infoString;
   }

   /**
    * Asks for an INFO level (ID, CAPABILITIES, STATIONS, STREAMS ...) instead of data; the answer
    * comes from collect() as INFO packets, the last one of type SLPacket.TYPE_SLINFT, and its
    * text is then in getInfoString().
    * @param level the INFO level
    */
   public void requestInfo(String level)
   {
      infoLevel = level;
   }

   /**
    * Sends HELLO and reads the two lines of the answer (server id and organisation).
    * @throws SeedLinkException if the first line does not name a SeedLink server
    * @throws IOException if the socket fails
    */
   public void sayHello() throws SeedLinkException, IOException
   {
      socket.setSoTimeout(netto * 1000);
      sendCommand("HELLO");
      String serverId = readLine();
      String organization = readLine();
      if (!serverId.startsWith("SeedLink"))
      {
         throw new SeedLinkException("[" + sladdr + "] not a SeedLink server: " + serverId);
      }
      sllog.log(false, 1, "[" + sladdr + "] connected to: " + serverId);
      sllog.log(false, 1, "[" + sladdr + "] organization: " + organization);
   }

   /**
    * @param beginTime the start of the data wanted, or null for real-time data
    */
   public void setBeginTime(Date beginTime)
   {
      this.beginTime = beginTime;
   }

   /**
    * @param endTime the end of the time window, or null to go on in real time
    */
   public void setEndTime(Date endTime)
   {
      this.endTime = endTime;
   }

   /**
    * @param netto the network timeout in seconds (0 for none)
    */
   public void setNetTimout(int netto)
   {
      this.netto = netto;
   }

   /**
    * @param sladdr the server address, "host:port"
    */
   public void setSLAddress(String sladdr)
   {
      this.sladdr = sladdr;
   }

   /**
    * Ends the connection: collect() returns null from now on. A read blocked in another thread
    * is woken by shutting the socket's input.
    */
   public void terminate()
   {
      terminated = true;
      synchronized (pauseLock)
      {
         pauseLock.notifyAll();
      }
      Socket sock = socket;
      if (sock != null)
      {
         try
         {
            sock.shutdownInput();
         }
         catch (IOException e)
         {
            // already closed
         }
      }
   }

   /**
    * Adds the text an INFO record carries (its data part) to the INFO answer.
    */
   private void appendInfo(byte[] rec)
   {
      int year = getShort(rec, 20, false);
      boolean swap = year < 1900 || year > 2100;
      int numSamples = getShort(rec, 30, swap);
      int dataOffset = getShort(rec, 44, swap);
      infoBuffer.write(rec, dataOffset, Math.min(numSamples, rec.length - dataOffset));
   }

   private String dataCommand(StreamRequest request)
   {
      if (request.lastSeq >= 0 && endTime == null)
      {
         return String.format("DATA %06X", (request.lastSeq + 1) & 0xFFFFFF);
      }
      if (beginTime != null)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
         format.setTimeZone(TimeZone.getTimeZone("UTC"));
         return "TIME " + format.format(beginTime)
               + (endTime != null ? " " + format.format(endTime) : "");
      }
      return "DATA";
   }

   /**
    * @return the selected station the record belongs to, or null
    */
   private StreamRequest findStream(byte[] rec)
   {
      String sta = new String(rec, 8, 5, StandardCharsets.US_ASCII).trim();
      String net = new String(rec, 18, 2, StandardCharsets.US_ASCII).trim();
      for (StreamRequest request : streams)
      {
         if (request.sta.equals(sta) && request.net.equals(net))
         {
            return request;
         }
      }
      return null;
   }

   private static int getShort(byte[] rec, int offset, boolean swap)
   {
      int b0 = rec[offset] & 0xFF;
      int b1 = rec[offset + 1] & 0xFF;
      return swap ? (b1 << 8) | b0 : (b0 << 8) | b1;
   }

   /**
    * Reads the answer to a STATION, SELECT, DATA or TIME command.
    * @return true for "OK"
    */
   private boolean isOk(String command) throws IOException
   {
      String answer = readLine();
      if (!"OK".equals(answer))
      {
         sllog.log(true, 0, "[" + sladdr + "] " + command + " not accepted: " + answer);
         return false;
      }
      return true;
   }

   /**
    * Sends the INFO request, or the station selection followed by END.
    */
   private void negotiate() throws SeedLinkException, IOException
   {
      if (infoLevel != null)
      {
         sendCommand("INFO " + infoLevel);
      }
      else
      {
         int accepted = 0;
         for (StreamRequest request : streams)
         {
            String command = "STATION " + request.sta + " " + request.net;
            sendCommand(command);
            if (!isOk(command))
            {
               continue;
            }
            accepted++;
            for (String selector : request.selectors)
            {
               sendCommand("SELECT " + selector);
               isOk("SELECT " + selector);
            }
            command = dataCommand(request);
            sendCommand(command);
            isOk(command);
         }
         if (accepted == 0)
         {
            throw new SeedLinkException("[" + sladdr + "] no station accepted by the server");
         }
         sendCommand("END");
      }
      negotiated = true;
   }

   private void readFully(byte[] buf, int offset, int len) throws IOException
   {
      while (len > 0)
      {
         int n = socketInputStream.read(buf, offset, len);
         if (n < 0)
         {
            throw new EOFException("connection closed by the server");
         }
         offset += n;
         len -= n;
      }
   }

   /**
    * Reads one line of an answer, without its line end.
    */
   private String readLine() throws IOException
   {
      StringBuilder sb = new StringBuilder();
      int c;
      while ((c = socketInputStream.read()) != '\n')
      {
         if (c < 0)
         {
            throw new EOFException("connection closed by the server");
         }
         if (c != '\r')
         {
            sb.append((char) c);
         }
      }
      return sb.toString();
   }

   /**
    * @return the next packet, or null for the "END" of a time window
    * @throws SeedLinkException for an "ERROR" from the server or a header of neither kind
    */
   private SLPacket readPacket() throws SeedLinkException, IOException
   {
      byte[] header = new byte[SLPacket.SLHEADSIZE];
      readFully(header, 0, 3);
      String start = new String(header, 0, 3, StandardCharsets.US_ASCII);
      if ("END".equals(start))
      {
         return null;
      }
      if ("ERR".equals(start))
      {
         throw new SeedLinkException("[" + sladdr + "] server error: ERR" + readLine());
      }
      if (!start.startsWith("SL"))
      {
         throw new SeedLinkException("[" + sladdr + "] bad packet header: " + start);
      }
      readFully(header, 3, SLPacket.SLHEADSIZE - 3);
      byte[] rec = new byte[SLPacket.SLRECSIZE];
      readFully(rec, 0, SLPacket.SLRECSIZE);
      return new SLPacket(header, rec);
   }

   /**
    * Closes the connection and, unless terminated, waits before the next attempt.
    */
   private void reconnectLater()
   {
      disconnect();
      if (terminated)
      {
         return;
      }
      synchronized (pauseLock)
      {
         try
         {
            pauseLock.wait(netdly * 1000L);
         }
         catch (InterruptedException e)
         {
            Thread.currentThread().interrupt();
            terminate();
         }
      }
   }

   private void sendCommand(String command) throws IOException
   {
      sllog.log(false, 2, "[" + sladdr + "] sending: " + command);
      socketOutputStream.write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
      socketOutputStream.flush();
   }
}

// Stand-in for a SeedLink 3 server (an outside host the program connects to): serves the 512-byte
// miniSEED records of a folder over SeedLink on a loopback port. Only what this project's client uses.
package seedlinkstandin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A SeedLink 3 server over a folder of miniSEED files.
 * <p>
 * Start: {@code java seedlinkstandin.SeedLinkStandIn <port> <mseedDir>}. It listens on the loopback
 * address. Every file under the folder is read as miniSEED; each 512-byte data record is served
 * under the station and stream named in its header. Each station's records are numbered in time
 * order (the SeedLink sequence numbers). The folder is read again every second: records appended
 * to the files, and new files, get the next numbers and go out to real-time clients.
 * <p>
 * Commands (multi-station mode): HELLO; STATION sta net; SELECT [LL]CCC[.T]; DATA [seq];
 * TIME y,m,d,h,m,s [y,m,d,h,m,s]; END; INFO ID|CAPABILITIES|STATIONS|STREAMS; BYE.
 * DATA without a sequence number sends only new records; DATA seq sends from that packet on;
 * TIME sends the records from the begin time on, then real-time data, or, with an end time, the
 * records of the window followed by "END".
 */
public class SeedLinkStandIn
{
   /** One 512-byte record in a file. */
   private static class Rec
   {
      private String chan;

      private long end;

      private Path file;

      private int length;

      private String loc;

      private String net;

      private long offset;

      private int seq;

      private long start;

      private String sta;
   }

   /** A station selected by a client, with its position in the station's records. */
   private static class Selection
   {
      private long begin = Long.MIN_VALUE;

      private int cursor;

      private int dataSeq = -1;

      private boolean done;

      private long end = Long.MAX_VALUE;

      private final String key;

      private final List<String> selectors = new ArrayList<>();

      private boolean timeMode;

      private boolean window;

      private Selection(String key)
      {
         this.key = key;
      }

      /**
       * Puts the cursor where the transfer starts.
       */
      private void start(List<Rec> recs)
      {
         if (timeMode)
         {
            cursor = 0;
         }
         else if (dataSeq >= 0)
         {
            while (cursor < recs.size() && recs.get(cursor).seq < dataSeq)
            {
               cursor++;
            }
         }
         else
         {
            cursor = recs.size();
         }
      }

      private boolean wants(Rec rec)
      {
         if (rec.end <= begin || rec.start >= end)
         {
            return false;
         }
         if (selectors.isEmpty())
         {
            return true;
         }
         String loc = (rec.loc + "  ").substring(0, 2);
         String chan = (rec.chan + "   ").substring(0, 3);
         for (String selector : selectors)
         {
            if (matches(selector, loc, chan))
            {
               return true;
            }
         }
         return false;
      }
   }

   /** A station and its records in sequence order. */
   private static class Station
   {
      private final String net;

      private int nextSeq = 1;

      private final List<Rec> recs = new ArrayList<>();

      private final String sta;

      private Station(String net, String sta)
      {
         this.net = net;
         this.sta = sta;
      }
   }

   /** One client connection. */
   private class Session implements Runnable
   {
      private volatile boolean closed;

      private Selection current;

      private final InputStream in;

      private final OutputStream out;

      private final List<Selection> selections = new ArrayList<>();

      private final Socket socket;

      private Session(Socket socket) throws IOException
      {
         this.socket = socket;
         this.in = socket.getInputStream();
         this.out = socket.getOutputStream();
      }

      @Override
      public void run()
      {
         String client = socket.getRemoteSocketAddress().toString();
         System.out.println("connection from " + client);
         try
         {
            String line;
            while ((line = readLine()) != null)
            {
               System.out.println(client + ": " + line);
               String[] words = line.trim().split("\\s+");
               String command = words[0].toUpperCase();
               if ("HELLO".equals(command))
               {
                  writeLine(SERVER_ID + " :: SLPROTO:3.1 CAP MULTISTATION TIME INFO:ID"
                        + " INFO:CAPABILITIES INFO:STATIONS INFO:STREAMS");
                  writeLine(ORGANIZATION);
               }
               else if ("STATION".equals(command))
               {
                  station(words);
               }
               else if ("SELECT".equals(command) && current != null)
               {
                  for (int i = 1; i < words.length; i++)
                  {
                     current.selectors.add(words[i].toUpperCase());
                  }
                  writeLine("OK");
               }
               else if ("DATA".equals(command) && current != null)
               {
                  current.timeMode = false;
                  current.dataSeq = words.length > 1 ? Integer.parseInt(words[1], 16) : -1;
                  writeLine("OK");
               }
               else if ("TIME".equals(command) && current != null && words.length > 1)
               {
                  current.timeMode = true;
                  current.begin = parseTime(words[1]);
                  current.window = words.length > 2;
                  if (current.window)
                  {
                     current.end = parseTime(words[2]);
                  }
                  writeLine("OK");
               }
               else if ("END".equals(command) && !selections.isEmpty())
               {
                  transfer();
                  return;
               }
               else if ("INFO".equals(command))
               {
                  sendInfo(words.length > 1 ? words[1] : "");
               }
               else if ("BYE".equals(command))
               {
                  return;
               }
               else
               {
                  writeLine("ERROR");
               }
            }
         }
         catch (IOException | RuntimeException e)
         {
            System.out.println(client + ": " + e);
         }
         finally
         {
            close();
            System.out.println("connection closed " + client);
         }
      }

      private void close()
      {
         closed = true;
         try
         {
            socket.close();
         }
         catch (IOException e)
         {
            // closed already
         }
         synchronized (SeedLinkStandIn.this)
         {
            SeedLinkStandIn.this.notifyAll();
         }
      }

      /**
       * Reads one command line (ended by CR, LF or both).
       * @return the line, or null at the end of the stream
       */
      private String readLine() throws IOException
      {
         StringBuilder sb = new StringBuilder();
         int c;
         while ((c = in.read()) >= 0)
         {
            if (c == '\r' || c == '\n')
            {
               if (sb.length() > 0)
               {
                  return sb.toString();
               }
            }
            else
            {
               sb.append((char) c);
            }
         }
         return null;
      }

      /**
       * Reads the commands a client may send during the transfer: INFO, and BYE to leave.
       */
      private void readDuringTransfer()
      {
         try
         {
            String line;
            while ((line = readLine()) != null)
            {
               String[] words = line.trim().split("\\s+");
               if ("INFO".equalsIgnoreCase(words[0]))
               {
                  sendInfo(words.length > 1 ? words[1] : "");
               }
               else if ("BYE".equalsIgnoreCase(words[0]))
               {
                  break;
               }
            }
         }
         catch (IOException e)
         {
            // the connection is gone
         }
         close();
      }

      private void sendInfo(String level) throws IOException
      {
         String xml = infoXml(level.toUpperCase());
         if (xml == null)
         {
            writeLine("ERROR");
            return;
         }
         byte[] text = xml.getBytes(StandardCharsets.UTF_8);
         int perRecord = RECORD_SIZE - INFO_DATA_OFFSET;
         for (int offset = 0; offset < text.length; offset += perRecord)
         {
            int n = Math.min(perRecord, text.length - offset);
            boolean more = offset + n < text.length;
            writePacket("SLINFO " + (more ? "*" : " "), infoRecord(text, offset, n));
         }
      }

      private void station(String[] words) throws IOException
      {
         current = null;
         if (words.length > 2)
         {
            String key = words[2].toUpperCase() + "_" + words[1].toUpperCase();
            synchronized (SeedLinkStandIn.this)
            {
               if (stations.containsKey(key))
               {
                  current = new Selection(key);
                  selections.add(current);
               }
            }
         }
         writeLine(current != null ? "OK" : "ERROR");
      }

      /**
       * Sends the selected records, the oldest first, and then new ones as they come. When every
       * selection is a time window, "END" follows the last record of the windows.
       */
      private void transfer() throws IOException
      {
         Thread reader = new Thread(this::readDuringTransfer, "SeedLinkStandIn-reader");
         reader.setDaemon(true);
         reader.start();
         synchronized (SeedLinkStandIn.this)
         {
            for (Selection selection : selections)
            {
               selection.start(stations.get(selection.key).recs);
            }
         }
         while (!closed)
         {
            Rec next = null;
            synchronized (SeedLinkStandIn.this)
            {
               Selection from = null;
               boolean allDone = true;
               for (Selection selection : selections)
               {
                  List<Rec> recs = stations.get(selection.key).recs;
                  while (selection.cursor < recs.size() && !selection.wants(recs.get(selection.cursor)))
                  {
                     selection.cursor++;
                  }
                  if (selection.cursor < recs.size())
                  {
                     Rec rec = recs.get(selection.cursor);
                     if (next == null || rec.start < next.start)
                     {
                        next = rec;
                        from = selection;
                     }
                  }
                  else if (selection.window)
                  {
                     selection.done = true;
                  }
                  allDone &= selection.done;
               }
               if (next == null)
               {
                  if (allDone)
                  {
                     break;
                  }
                  try
                  {
                     SeedLinkStandIn.this.wait(1000);
                  }
                  catch (InterruptedException e)
                  {
                     return;
                  }
                  continue;
               }
               from.cursor++;
            }
            writePacket(String.format("SL%06X", next.seq & 0xFFFFFF), readRecord(next));
         }
         if (!closed)
         {
            synchronized (out)
            {
               out.write("END".getBytes(StandardCharsets.US_ASCII));
               out.flush();
            }
            try
            {
               // the client says BYE or closes; closing first could lose the END
               reader.join(60000);
            }
            catch (InterruptedException e)
            {
               // close now
            }
         }
      }

      private void writeLine(String line) throws IOException
      {
         synchronized (out)
         {
            out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
         }
      }

      private void writePacket(String header, byte[] rec) throws IOException
      {
         synchronized (out)
         {
            out.write(header.getBytes(StandardCharsets.US_ASCII));
            out.write(rec);
            out.flush();
         }
      }
   }

   private static final DateTimeFormatter INFO_TIME = DateTimeFormatter
         .ofPattern("yyyy/MM/dd HH:mm:ss.SSSS").withZone(ZoneOffset.UTC);

   private static final int INFO_DATA_OFFSET = 56;

   private static final String ORGANIZATION = "SeedLink stand-in";

   private static final int RECORD_SIZE = 512;

   private static final String SERVER_ID = "SeedLink v3.1 (SeedLinkStandIn v1.0)";

   public static void main(String[] args) throws IOException
   {
      if (args.length != 2)
      {
         System.err.println("usage: java seedlinkstandin.SeedLinkStandIn <port> <mseedDir>");
         System.exit(1);
      }
      int port = Integer.parseInt(args[0]);
      SeedLinkStandIn server = new SeedLinkStandIn(Paths.get(args[1]));
      server.scan();
      System.out.println("serving " + server.stations.size() + " stations from " + server.dir
            + " on port " + port);
      Thread scanner = new Thread(() ->
      {
         while (true)
         {
            try
            {
               Thread.sleep(1000);
               server.scan();
            }
            catch (InterruptedException e)
            {
               return;
            }
            catch (IOException | UncheckedIOException e)
            {
               System.err.println("scan: " + e);
            }
         }
      }, "SeedLinkStandIn-scanner");
      scanner.setDaemon(true);
      scanner.start();
      try (ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()))
      {
         while (true)
         {
            Socket socket = serverSocket.accept();
            new Thread(server.new Session(socket), "SeedLinkStandIn-session").start();
         }
      }
   }

   /**
    * @return true when a selector ("[LL]CCC[.T]", '?' for any character, "--" for an empty
    *         location) matches a data record's location and channel
    */
   private static boolean matches(String selector, String loc, String chan)
   {
      int dot = selector.indexOf('.');
      if (dot >= 0)
      {
         if (!"D".equals(selector.substring(dot + 1)))
         {
            return false;
         }
         selector = selector.substring(0, dot);
      }
      if (selector.length() > 3)
      {
         String locPattern = selector.substring(0, selector.length() - 3).replace('-', ' ');
         if (!matchesPattern(locPattern, loc))
         {
            return false;
         }
         selector = selector.substring(selector.length() - 3);
      }
      return matchesPattern(selector, chan);
   }

   private static boolean matchesPattern(String pattern, String value)
   {
      if (pattern.length() != value.length())
      {
         return false;
      }
      for (int i = 0; i < pattern.length(); i++)
      {
         if (pattern.charAt(i) != '?' && pattern.charAt(i) != value.charAt(i))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Reads the fixed header of a miniSEED data record.
    * @param b at least the first 48 bytes of the record (512 when there are)
    * @param n the number of bytes in b
    * @return the record with its length (from blockette 1000, else 512), or null if b does not
    *         hold a data record
    */
   private static Rec parseHeader(byte[] b, int n)
   {
      if ("DRQM".indexOf(b[6]) < 0)
      {
         return null;
      }
      int year = getShort(b, 20, false);
      boolean swap = year < 1900 || year > 2100;
      year = getShort(b, 20, swap);
      Rec rec = new Rec();
      rec.sta = new String(b, 8, 5, StandardCharsets.US_ASCII).trim();
      rec.loc = new String(b, 13, 2, StandardCharsets.US_ASCII).trim();
      rec.chan = new String(b, 15, 3, StandardCharsets.US_ASCII).trim();
      rec.net = new String(b, 18, 2, StandardCharsets.US_ASCII).trim();
      rec.start = LocalDate.ofYearDay(year, getShort(b, 22, swap)).atStartOfDay(ZoneOffset.UTC)
            .toInstant().toEpochMilli()
            + ((b[24] * 60L + b[25]) * 60L + b[26]) * 1000L + getShort(b, 28, swap) / 10;
      int numSamples = getShort(b, 30, swap);
      int factor = (short) getShort(b, 32, swap);
      int multiplier = (short) getShort(b, 34, swap);
      double rate = 0;
      if (factor > 0 && multiplier > 0)
      {
         rate = (double) factor * multiplier;
      }
      else if (factor > 0 && multiplier < 0)
      {
         rate = -(double) factor / multiplier;
      }
      else if (factor < 0 && multiplier > 0)
      {
         rate = -(double) multiplier / factor;
      }
      else if (factor < 0 && multiplier < 0)
      {
         rate = 1.0 / ((double) factor * multiplier);
      }
      rec.end = rec.start + (rate > 0 ? Math.round(numSamples * 1000.0 / rate) : 0);
      rec.length = RECORD_SIZE;
      int blockette = getShort(b, 46, swap);
      while (blockette > 0 && blockette + 7 <= n)
      {
         if (getShort(b, blockette, swap) == 1000)
         {
            rec.length = 1 << b[blockette + 6];
            break;
         }
         int next = getShort(b, blockette + 2, swap);
         blockette = next > blockette ? next : 0;
      }
      return rec;
   }

   private static int getShort(byte[] b, int offset, boolean swap)
   {
      int b0 = b[offset] & 0xFF;
      int b1 = b[offset + 1] & 0xFF;
      return swap ? (b1 << 8) | b0 : (b0 << 8) | b1;
   }

   /**
    * Builds a 512-byte miniSEED record (blockette 1000, ASCII encoding) carrying a part of the
    * INFO text.
    */
   private static byte[] infoRecord(byte[] text, int offset, int n)
   {
      byte[] rec = new byte[RECORD_SIZE];
      byte[] ascii = "000000D INFO   LOGSL".getBytes(StandardCharsets.US_ASCII);
      System.arraycopy(ascii, 0, rec, 0, ascii.length);
      ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
      putShort(rec, 20, now.getYear());
      putShort(rec, 22, now.getDayOfYear());
      rec[24] = (byte) now.getHour();
      rec[25] = (byte) now.getMinute();
      rec[26] = (byte) now.getSecond();
      putShort(rec, 30, n);
      rec[39] = 1; // number of blockettes
      putShort(rec, 44, INFO_DATA_OFFSET);
      putShort(rec, 46, 48);
      putShort(rec, 48, 1000);
      rec[52] = 0; // ASCII
      rec[53] = 1; // big-endian
      rec[54] = 9; // 2^9 = 512 bytes
      System.arraycopy(text, offset, rec, INFO_DATA_OFFSET, n);
      return rec;
   }

   /**
    * @param text "y,m,d,h,m,s" (UTC)
    * @return the time in ms since the epoch
    */
   private static long parseTime(String text)
   {
      int[] f = new int[6];
      String[] parts = text.split(",");
      for (int i = 0; i < f.length; i++)
      {
         f[i] = Integer.parseInt(parts[i].trim());
      }
      return LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5]).toInstant(ZoneOffset.UTC)
            .toEpochMilli();
   }

   private static void putShort(byte[] b, int offset, int value)
   {
      b[offset] = (byte) (value >> 8);
      b[offset + 1] = (byte) value;
   }

   private static byte[] readRecord(Rec rec) throws IOException
   {
      byte[] b = new byte[RECORD_SIZE];
      try (RandomAccessFile file = new RandomAccessFile(rec.file.toFile(), "r"))
      {
         file.seek(rec.offset);
         file.readFully(b);
      }
      return b;
   }

   private final Path dir;

   /** Bytes of each file already read. */
   private final Map<Path, Long> fileLengths = new HashMap<>();

   private final Instant started = Instant.now();

   /** Stations by "NET_STA". */
   private final Map<String, Station> stations = new TreeMap<>();

   private SeedLinkStandIn(Path dir)
   {
      this.dir = dir;
   }

   /**
    * @return the XML answer to an INFO level, or null for a level not served
    */
   private synchronized String infoXml(String level)
   {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n");
      sb.append("<seedlink software=\"").append(SERVER_ID).append("\" organization=\"")
            .append(ORGANIZATION).append("\" started=\"").append(INFO_TIME.format(started))
            .append("\"");
      if ("ID".equals(level))
      {
         return sb.append("/>\n").toString();
      }
      sb.append(">\n");
      if ("CAPABILITIES".equals(level))
      {
         for (String name : new String[] { "multistation", "window-extraction", "info:id",
               "info:capabilities", "info:stations", "info:streams" })
         {
            sb.append("  <capability name=\"").append(name).append("\"/>\n");
         }
      }
      else if ("STATIONS".equals(level) || "STREAMS".equals(level))
      {
         for (Station station : stations.values())
         {
            sb.append("  <station name=\"").append(station.sta).append("\" network=\"")
                  .append(station.net).append("\" description=\"").append(station.net)
                  .append(" ").append(station.sta).append("\" begin_seq=\"")
                  .append(String.format("%06X", station.recs.get(0).seq)).append("\" end_seq=\"")
                  .append(String.format("%06X", station.nextSeq & 0xFFFFFF))
                  .append("\" stream_check=\"enabled\"");
            if ("STATIONS".equals(level))
            {
               sb.append("/>\n");
               continue;
            }
            sb.append(">\n");
            Map<String, List<Rec>> streams = station.recs.stream().collect(Collectors
                  .groupingBy(r -> r.loc + "." + r.chan, TreeMap::new, Collectors.toList()));
            for (List<Rec> recs : streams.values())
            {
               Rec first = recs.get(0);
               Rec last = recs.get(recs.size() - 1);
               long begin = recs.stream().mapToLong(r -> r.start).min().getAsLong();
               long end = recs.stream().mapToLong(r -> r.end).max().getAsLong();
               sb.append("    <stream location=\"").append(first.loc).append("\" seedname=\"")
                     .append(first.chan).append("\" type=\"D\" begin_time=\"")
                     .append(INFO_TIME.format(Instant.ofEpochMilli(begin)))
                     .append("\" end_time=\"").append(INFO_TIME.format(Instant.ofEpochMilli(end)))
                     .append("\" begin_recno=\"").append(first.seq).append("\" end_recno=\"")
                     .append(last.seq).append("\" gap_check=\"disabled\" gap_treshold=\"0\"/>\n");
            }
            sb.append("  </station>\n");
         }
      }
      else
      {
         return null;
      }
      return sb.append("</seedlink>\n").toString();
   }

   /**
    * Reads the records added to the folder's files since the last scan and numbers them, each
    * station's in time order.
    */
   private void scan() throws IOException
   {
      List<Path> files;
      try (Stream<Path> paths = Files.walk(dir))
      {
         files = paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
      }
      List<Rec> found = new ArrayList<>();
      for (Path file : files)
      {
         readNew(file, found);
      }
      found.sort(Comparator.comparingLong(r -> r.start));
      synchronized (this)
      {
         for (Rec rec : found)
         {
            Station station = stations.computeIfAbsent(rec.net + "_" + rec.sta,
                  k -> new Station(rec.net, rec.sta));
            rec.seq = station.nextSeq++;
            station.recs.add(rec);
         }
         if (!found.isEmpty())
         {
            notifyAll();
         }
      }
   }

   /**
    * Adds the complete 512-byte data records after the part of the file read before.
    */
   private void readNew(Path file, List<Rec> found) throws IOException
   {
      long length = Files.size(file);
      long offset = fileLengths.getOrDefault(file, 0L);
      if (offset >= length)
      {
         return;
      }
      byte[] b = new byte[RECORD_SIZE];
      try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r"))
      {
         while (length - offset >= 48)
         {
            int n = (int) Math.min(RECORD_SIZE, length - offset);
            raf.seek(offset);
            raf.readFully(b, 0, n);
            Rec rec;
            try
            {
               rec = parseHeader(b, n);
            }
            catch (RuntimeException e)
            {
               rec = null; // no valid start time
            }
            if (rec == null || rec.length < 48)
            {
               // not miniSEED from here on: skip the rest of the file
               offset = length;
               break;
            }
            if (length - offset < rec.length)
            {
               break; // the record is still being written
            }
            if (rec.length == RECORD_SIZE)
            {
               rec.file = file;
               rec.offset = offset;
               found.add(rec);
            }
            offset += rec.length;
         }
      }
      fileLengths.put(file, offset);
   }
}

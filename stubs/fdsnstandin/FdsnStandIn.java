// Stand-in for the FDSN web services (fdsnws-station and fdsnws-dataselect, not reachable here) that the program
// asks for station lists and miniSEED data: a small loopback HTTP server over a station list file and a folder of
// miniSEED files. Only what the program's client sends is served.
package fdsnstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Serves {@code /fdsnws/station/1/query} (StationXML, levels network/station/channel) from a station list file and
 * {@code /fdsnws/dataselect/1/query} (miniSEED) from the records of the files under a folder. Both files are read
 * again for every request.
 * <p>
 * Station list file: one channel a line, fields separated by {@code |}:
 * {@code NET|STA|LOC|CHA|LATITUDE|LONGITUDE|ELEVATION|SAMPLERATE|SENSOR|SITENAME|STARTTIME|ENDTIME}
 * (empty location = no location code, empty end time = still open); blank lines and lines starting with
 * {@code #} are skipped.
 * <p>
 * Query parameters: net/network, sta/station, loc/location, cha/channel (comma lists, wildcards {@code ?} and
 * {@code *}, location {@code --} = empty); station: level, startbefore, endafter, matchtimeseries (a channel must
 * have records in the folder), includerestricted and format are accepted (every channel is open, the answer is
 * StationXML); dataselect: start/starttime, end/endtime (records overlapping the window are returned whole),
 * longestonly is accepted and not applied. nodata=404 answers 404 instead of 204 when nothing matches.
 * <p>
 * Usage: {@code java -cp <classes> fdsnstandin.FdsnStandIn <port> <stationfile> <mseedDir>}; the base URLs are then
 * {@code http://localhost:<port>/fdsnws/station/1/} and {@code http://localhost:<port>/fdsnws/dataselect/1/}.
 */
public class FdsnStandIn
{
   /**
    * One line of the station list file.
    */
   private static final class ChannelEntry
   {
      String net, sta, loc, cha, latitude, longitude, elevation, sampleRate, sensor, site;
      long start;
      /** Long.MAX_VALUE when open. */
      long end;
   }

   /**
    * One miniSEED record of a file in the folder (fixed header fields only).
    */
   private static final class Record
   {
      String net, sta, loc, cha;
      long start;
      /** The time just after the last sample. */
      long end;
      byte[] bytes;
   }

   private final File stationFile;
   private final File mseedDir;

   public FdsnStandIn(final File stationFile, final File mseedDir)
   {
      this.stationFile = stationFile;
      this.mseedDir = mseedDir;
   }

   public static void main(final String[] args) throws IOException
   {
      if (args.length != 3)
      {
         System.err.println("Usage: java -cp <classes> " + FdsnStandIn.class.getName()
               + " <port> <stationfile> <mseedDir>");
         System.exit(1);
      }
      final FdsnStandIn standIn = new FdsnStandIn(new File(args[1]), new File(args[2]));
      final HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
      server.createContext("/fdsnws/station/1/query", exchange -> standIn.handle(exchange, true));
      server.createContext("/fdsnws/dataselect/1/query", exchange -> standIn.handle(exchange, false));
      server.setExecutor(Executors.newCachedThreadPool());
      server.start();
      System.out.println("FDSN stand-in at http://localhost:" + server.getAddress().getPort()
            + "/fdsnws/station/1/ and /fdsnws/dataselect/1/");
   }

   private void handle(final HttpExchange exchange, final boolean station) throws IOException
   {
      int code;
      byte[] body;
      String type;
      try
      {
         final Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
         if (station)
         {
            body = stationQuery(params);
            type = "application/xml";
         }
         else
         {
            body = dataselectQuery(params);
            type = "application/vnd.fdsn.mseed";
         }
         code = 200;
         if (body == null)
         {
            code = "404".equals(params.get("nodata")) ? 404 : 204;
         }
      }
      catch (final IllegalArgumentException | DateTimeParseException ex)
      {
         code = 400;
         body = ("Error 400: Bad request\n" + ex.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
         type = "text/plain";
      }
      catch (final Exception ex)
      {
         code = 500;
         body = ("Error 500: " + ex + "\n").getBytes(StandardCharsets.UTF_8);
         type = "text/plain";
      }
      System.out.println(code + " " + exchange.getRequestURI());
      if (code == 204 || code == 404)
      {
         body = null;
      }
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
      if (body != null)
      {
         try (OutputStream os = exchange.getResponseBody())
         {
            os.write(body);
         }
      }
      exchange.close();
   }

   /**
    * @return the query parameters, names in lower case and long names mapped to the short ones
    */
   private static Map<String, String> parseQuery(final String rawQuery)
   {
      final Map<String, String> params = new HashMap<String, String>();
      if (rawQuery == null)
      {
         return params;
      }
      for (final String pair : rawQuery.split("&"))
      {
         if (pair.isEmpty())
         {
            continue;
         }
         final int i = pair.indexOf('=');
         String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8).toLowerCase();
         final String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
         switch (name)
         {
         case "network":
            name = "net";
            break;
         case "station":
            name = "sta";
            break;
         case "location":
            name = "loc";
            break;
         case "channel":
            name = "cha";
            break;
         case "starttime":
            name = "start";
            break;
         case "endtime":
            name = "end";
            break;
         default:
            break;
         }
         params.put(name, value);
      }
      return params;
   }

   /**
    * @return a pattern for a comma list of codes with wildcards, or {@code null} (all) if the parameter is absent
    */
   private static Pattern codePattern(final String list)
   {
      if (list == null)
      {
         return null;
      }
      final List<String> alternatives = new ArrayList<String>();
      for (String code : list.split(","))
      {
         code = code.trim();
         if (code.equals("--"))
         {
            code = "";
         }
         final StringBuilder sb = new StringBuilder();
         for (final char c : code.toCharArray())
         {
            sb.append(c == '?' ? "." : c == '*' ? ".*" : Pattern.quote(String.valueOf(c)));
         }
         alternatives.add(sb.toString());
      }
      return Pattern.compile(String.join("|", alternatives), Pattern.CASE_INSENSITIVE);
   }

   private static boolean matches(final Map<String, String> params, final String net, final String sta,
         final String loc, final String cha)
   {
      final String[] names = { "net", "sta", "loc", "cha" };
      final String[] codes = { net, sta, loc, cha };
      for (int i = 0; i < names.length; i++)
      {
         final Pattern pattern = codePattern(params.get(names[i]));
         if (pattern != null && !pattern.matcher(codes[i]).matches())
         {
            return false;
         }
      }
      return true;
   }

   /**
    * @return epoch milliseconds of an FDSN time ({@code yyyy-MM-dd[THH:mm:ss[.ffffff]]}, UTC), or the default if
    *         the text is absent or empty
    */
   private static long parseTime(String text, final long def)
   {
      if (text == null || text.trim().isEmpty())
      {
         return def;
      }
      text = text.trim();
      if (text.endsWith("Z"))
      {
         text = text.substring(0, text.length() - 1);
      }
      final LocalDateTime time = text.contains("T") ? LocalDateTime.parse(text) : LocalDate.parse(text).atStartOfDay();
      return time.toInstant(ZoneOffset.UTC).toEpochMilli();
   }

   private static String formatTime(final long time)
   {
      return LocalDateTime.ofEpochSecond(Math.floorDiv(time, 1000L), 0, ZoneOffset.UTC)
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
   }

   private List<ChannelEntry> readStationFile() throws IOException
   {
      final List<ChannelEntry> list = new ArrayList<ChannelEntry>();
      for (final String line : Files.readAllLines(stationFile.toPath(), StandardCharsets.UTF_8))
      {
         if (line.trim().isEmpty() || line.trim().startsWith("#"))
         {
            continue;
         }
         final String[] f = line.split("\\|", -1);
         if (f.length != 12)
         {
            throw new IOException(stationFile + ": 12 fields expected: " + line);
         }
         final ChannelEntry e = new ChannelEntry();
         e.net = f[0].trim();
         e.sta = f[1].trim();
         e.loc = f[2].trim();
         e.cha = f[3].trim();
         e.latitude = f[4].trim();
         e.longitude = f[5].trim();
         e.elevation = f[6].trim();
         e.sampleRate = f[7].trim();
         e.sensor = f[8].trim();
         e.site = f[9].trim();
         e.start = parseTime(f[10], Long.MIN_VALUE);
         e.end = parseTime(f[11], Long.MAX_VALUE);
         list.add(e);
      }
      return list;
   }

   private static String escape(final String text)
   {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }

   /**
    * @return StationXML for the matching channels, or {@code null} if none match
    */
   private byte[] stationQuery(final Map<String, String> params) throws IOException
   {
      final String level = params.getOrDefault("level", "station").toLowerCase();
      if (!level.equals("network") && !level.equals("station") && !level.equals("channel")
            && !level.equals("response"))
      {
         throw new IllegalArgumentException("unknown level: " + level);
      }
      final long startBefore = parseTime(params.get("startbefore"), Long.MAX_VALUE);
      final long endAfter = parseTime(params.get("endafter"), Long.MIN_VALUE);
      final List<Record> records = "true".equalsIgnoreCase(params.get("matchtimeseries")) ? readRecords() : null;

      // network code -> station code -> channels, in file order
      final Map<String, Map<String, List<ChannelEntry>>> tree = new LinkedHashMap<>();
      for (final ChannelEntry e : readStationFile())
      {
         if (!matches(params, e.net, e.sta, e.loc, e.cha) || e.start >= startBefore || e.end <= endAfter)
         {
            continue;
         }
         if (records != null && records.stream().noneMatch(r -> r.net.equals(e.net) && r.sta.equals(e.sta)
               && r.loc.equals(e.loc) && r.cha.equals(e.cha)))
         {
            continue;
         }
         tree.computeIfAbsent(e.net, k -> new LinkedHashMap<>()).computeIfAbsent(e.sta, k -> new ArrayList<>())
               .add(e);
      }
      if (tree.isEmpty())
      {
         return null;
      }

      final StringBuilder sb = new StringBuilder();
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      sb.append("<FDSNStationXML xmlns=\"http://www.fdsn.org/xml/station/1\" schemaVersion=\"1.1\">\n");
      sb.append(" <Source>FDSN stand-in</Source>\n");
      sb.append(" <Created>").append(formatTime(System.currentTimeMillis())).append("</Created>\n");
      for (final Map.Entry<String, Map<String, List<ChannelEntry>>> n : tree.entrySet())
      {
         sb.append(" <Network code=\"").append(escape(n.getKey())).append("\">\n");
         if (!level.equals("network"))
         {
            for (final List<ChannelEntry> channels : n.getValue().values())
            {
               final ChannelEntry s = channels.get(0);
               sb.append("  <Station code=\"").append(escape(s.sta)).append("\">\n");
               sb.append("   <Latitude>").append(s.latitude).append("</Latitude>\n");
               sb.append("   <Longitude>").append(s.longitude).append("</Longitude>\n");
               sb.append("   <Elevation>").append(s.elevation).append("</Elevation>\n");
               sb.append("   <Site><Name>").append(escape(s.site)).append("</Name></Site>\n");
               if (!level.equals("station"))
               {
                  for (final ChannelEntry c : channels)
                  {
                     sb.append("   <Channel code=\"").append(escape(c.cha)).append("\" locationCode=\"")
                           .append(escape(c.loc)).append("\"");
                     if (c.start != Long.MIN_VALUE)
                     {
                        sb.append(" startDate=\"").append(formatTime(c.start)).append("\"");
                     }
                     if (c.end != Long.MAX_VALUE)
                     {
                        sb.append(" endDate=\"").append(formatTime(c.end)).append("\"");
                     }
                     sb.append(">\n");
                     sb.append("    <Latitude>").append(c.latitude).append("</Latitude>\n");
                     sb.append("    <Longitude>").append(c.longitude).append("</Longitude>\n");
                     sb.append("    <Elevation>").append(c.elevation).append("</Elevation>\n");
                     sb.append("    <Depth>0</Depth>\n");
                     sb.append("    <SampleRate>").append(c.sampleRate).append("</SampleRate>\n");
                     sb.append("    <Sensor><Description>").append(escape(c.sensor))
                           .append("</Description></Sensor>\n");
                     sb.append("   </Channel>\n");
                  }
               }
               sb.append("  </Station>\n");
            }
         }
         sb.append(" </Network>\n");
      }
      sb.append("</FDSNStationXML>\n");
      return sb.toString().getBytes(StandardCharsets.UTF_8);
   }

   /**
    * @return the matching records, sorted by channel and time, as one miniSEED stream, or {@code null} if none match
    */
   private byte[] dataselectQuery(final Map<String, String> params) throws IOException
   {
      final long start = parseTime(params.get("start"), Long.MIN_VALUE);
      final long end = parseTime(params.get("end"), Long.MAX_VALUE);
      final List<Record> selected = readRecords().stream()
            .filter(r -> matches(params, r.net, r.sta, r.loc, r.cha) && r.start < end && r.end > start)
            .sorted(Comparator.comparing((Record r) -> r.net + "." + r.sta + "." + r.loc + "." + r.cha)
                  .thenComparingLong(r -> r.start))
            .collect(Collectors.toList());
      if (selected.isEmpty())
      {
         return null;
      }
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (final Record r : selected)
      {
         out.write(r.bytes);
      }
      return out.toByteArray();
   }

   /**
    * @return the data records of every file under the miniSEED folder
    */
   private List<Record> readRecords() throws IOException
   {
      final List<Record> records = new ArrayList<Record>();
      final List<Path> files;
      try (Stream<Path> walk = Files.walk(mseedDir.toPath()))
      {
         files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
      }
      for (final Path file : files)
      {
         final byte[] data = Files.readAllBytes(file);
         int offset = 0;
         while (offset + 48 <= data.length)
         {
            final int length = recordLength(data, offset);
            if (offset + length > data.length)
            {
               break;
            }
            final char quality = (char) data[offset + 6];
            if (quality == 'D' || quality == 'R' || quality == 'Q' || quality == 'M')
            {
               records.add(parseRecord(data, offset, length));
            }
            offset += length;
         }
      }
      return records;
   }

   /**
    * @return the byte order of a record's fixed header, told by a plausible year
    */
   private static ByteOrder headerOrder(final byte[] data, final int offset)
   {
      final int year = ByteBuffer.wrap(data, offset + 20, 2).order(ByteOrder.BIG_ENDIAN).getShort();
      return year >= 1900 && year <= 2500 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
   }

   /**
    * @return the record length from blockette 1000, 512 when the record has none
    */
   private static int recordLength(final byte[] data, final int offset)
   {
      final ByteBuffer bb = ByteBuffer.wrap(data).order(headerOrder(data, offset));
      int blockette = bb.getShort(offset + 46) & 0xffff;
      while (blockette >= 48 && offset + blockette + 7 <= data.length)
      {
         if ((bb.getShort(offset + blockette) & 0xffff) == 1000)
         {
            return 1 << data[offset + blockette + 6];
         }
         final int next = bb.getShort(offset + blockette + 2) & 0xffff;
         if (next <= blockette)
         {
            break;
         }
         blockette = next;
      }
      return 512;
   }

   private static Record parseRecord(final byte[] data, final int offset, final int length)
   {
      final ByteBuffer bb = ByteBuffer.wrap(data).order(headerOrder(data, offset));
      final Record r = new Record();
      r.sta = new String(data, offset + 8, 5, StandardCharsets.US_ASCII).trim();
      r.loc = new String(data, offset + 13, 2, StandardCharsets.US_ASCII).trim();
      r.cha = new String(data, offset + 15, 3, StandardCharsets.US_ASCII).trim();
      r.net = new String(data, offset + 18, 2, StandardCharsets.US_ASCII).trim();
      final int year = bb.getShort(offset + 20);
      final int day = bb.getShort(offset + 22);
      final LocalDateTime time = LocalDate.ofYearDay(year, day).atTime(data[offset + 24], data[offset + 25],
            data[offset + 26]);
      r.start = time.toInstant(ZoneOffset.UTC).toEpochMilli() + (bb.getShort(offset + 28) & 0xffff) / 10;
      final int samples = bb.getShort(offset + 30) & 0xffff;
      final double factor = bb.getShort(offset + 32);
      final double multiplier = bb.getShort(offset + 34);
      double rate = 0;
      if (factor != 0 && multiplier != 0)
      {
         rate = (factor > 0 ? factor : -1 / factor) * (multiplier > 0 ? multiplier : -1 / multiplier);
      }
      r.end = rate > 0 ? r.start + Math.round(samples * 1000 / rate) : r.start;
      r.bytes = new byte[length];
      System.arraycopy(data, offset, r.bytes, 0, length);
      return r;
   }
}

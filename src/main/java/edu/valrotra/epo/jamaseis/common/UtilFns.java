package edu.valrotra.epo.jamaseis.common;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.Scanner;

import javax.swing.text.JTextComponent;

/**
 * General static helper functions.
 */
public class UtilFns implements UtilConstants
{
   /**
    * The folder file choosers open in by default.
    */
   public static final String DEFAULT_DIRECTORY = USER_HOME;

   /**
    * Date patterns parseDate accepts, all in UTC. The first is the one formatDate writes; the last
    * is the SeedLink data time form "year,month,day,hour,minute,second".
    */
   private static final String[] DATE_PATTERNS = { TimeConstants.ISO_8601_DATE_TIME_FORMAT_PATTERN,
      "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd",
      "yyyy,MM,dd,HH,mm,ss" };

   /**
    * Null until setHeadless is called; until then AWT decides. AWT is not asked at class load,
    * because it keeps its first answer and setHeadless must still be able to change it.
    */
   private static volatile Boolean headless;

   public static String addLabelSuffix(String text)
   {
      return text.endsWith(TextConstants.LABEL_SUFFIX) ? text : text + TextConstants.LABEL_SUFFIX;
   }

   /**
    * Appends the text of each object to the message, e.g. an exception's class name and message.
    * A null message is ignored.
    */
   public static void append(Appendable message, Object... objs)
   {
      if (message == null)
      {
         return;
      }
      try
      {
         for (Object obj : objs)
         {
            message.append(String.valueOf(obj));
         }
      }
      catch (IOException ex)
      {
         // ignore
      }
   }

   /**
    * Appends "uniqueId name", followed by " - location" when there is a location.
    */
   public static void append(StringBuilder sb, ISourceProperties props)
   {
      sb.append(props.getUniqueId());
      sb.append(' ');
      sb.append(props.getName());
      if (!isEmpty(props.getLocation()))
      {
         sb.append(" - ");
         sb.append(props.getLocation());
      }
   }

   /**
    * Appends the text of HTML with the tags removed and the common entities decoded, e.g.
    * "&lt;html&gt;&lt;font color='red'&gt;a &amp;amp; b&lt;/font&gt;" gives "a &amp; b".
    */
   public static void appendTextFromHtml(StringBuilder sb, String html)
   {
      if (html == null)
      {
         return;
      }
      int index = 0;
      final int length = html.length();
      while (index < length)
      {
         char c = html.charAt(index++);
         if (c == '<')
         {
            int end = html.indexOf('>', index);
            index = end < 0 ? length : end + 1;
         }
         else if (c == '&')
         {
            int end = html.indexOf(';', index);
            String entity = end < 0 ? "" : html.substring(index, end);
            String text;
            switch (entity)
            {
               case "amp":
                  text = "&";
                  break;
               case "lt":
                  text = "<";
                  break;
               case "gt":
                  text = ">";
                  break;
               case "quot":
                  text = "\"";
                  break;
               case "apos":
                  text = "'";
                  break;
               case "nbsp":
                  text = " ";
                  break;
               default:
                  text = null;
            }
            if (text == null)
            {
               sb.append(c);
            }
            else
            {
               sb.append(text);
               index = end + 1;
            }
         }
         else
         {
            sb.append(c);
         }
      }
   }

   public static void appendTwoDigitNumber(int value, StringBuilder sb)
   {
      if (value < 10)
      {
         sb.append('0');
      }
      sb.append(value);
   }

   public static DirWriteFailure canWriteDir(File dir)
   {
      return canWriteDir(dir, 0);
   }

   /**
    * Creates the directory when it does not exist and checks that it can be written and, when
    * lowDiskSpace is above zero, that at least that many bytes are free.
    */
   public static DirWriteFailure canWriteDir(File dir, long lowDiskSpace)
   {
      if (dir.isFile())
      {
         return DirWriteFailure.IS_FILE;
      }
      if (!dir.isDirectory() && !dir.mkdirs())
      {
         return DirWriteFailure.CANNOT_CREATE;
      }
      if (!Files.isWritable(dir.toPath()))
      {
         return DirWriteFailure.CANNOT_WRITE;
      }
      if (lowDiskSpace > 0 && dir.getFreeSpace() < lowDiskSpace)
      {
         return DirWriteFailure.LOW_DISK_SPACE;
      }
      return DirWriteFailure.NONE;
   }

   /**
    * @return true when the Java specification version (e.g. "1.8" or "17") is at least
    *         versionNumber.
    */
   public static boolean checkJavaSpecificationVersionNumber(int versionNumber)
   {
      String s = System.getProperty("java.specification.version", "0");
      if (s.startsWith("1."))
      {
         s = s.substring(2);
      }
      try
      {
         return parseInt(s) >= versionNumber;
      }
      catch (NumberFormatException ex)
      {
         return false;
      }
   }

   /**
    * Discards the bytes the stream reports as available.
    */
   public static void clear(InputStream in)
   {
      try
      {
         int n;
         while ((n = in.available()) > 0 && in.skip(n) > 0)
         {
            // skip again while more is available
         }
      }
      catch (IOException ex)
      {
         // ignore
      }
   }

   /**
    * Closes the object unless it is null, ignoring any exception.
    */
   public static void closeQuietly(AutoCloseable obj)
   {
      if (obj != null)
      {
         try
         {
            obj.close();
         }
         catch (Exception ex)
         {
            // ignore
         }
      }
   }

   /**
    * @return "0x" followed by the 8 hex digits of the ARGB value, e.g. "0xFFFF0000" for red.
    */
   public static String colorToPropertyString(Color color)
   {
      return TextConstants.HEX_PREFIX + toHexString(color.getRGB(), COLOR_PROPERTY_STRING_LENGTH);
   }

   public static <T> boolean contains(T[] array, T value)
   {
      return Arrays.asList(array).contains(value);
   }

   public static JamaseisByteArrayOutputStream createByteArrayOutputStream()
   {
      return new JamaseisByteArrayOutputStream();
   }

   /**
    * @return a format for the pattern without grouping that also parses text with '.' as the
    *         decimal separator.
    */
   public static NumberFormat createNumberFormat(String pattern, RoundingMode roundingMode)
   {
      return new JamaseisNumberFormat(pattern, roundingMode);
   }

   public static Scanner createScanner(File file) throws FileNotFoundException
   {
      return new Scanner(file, TextConstants.UTF8_CHARSET_NAME);
   }

   /**
    * Deletes the file or directory with everything in it.
    */
   public static void deleteAll(File file) throws IOException
   {
      File[] files = file.listFiles();
      if (files != null)
      {
         for (File f : files)
         {
            deleteAll(f);
         }
      }
      Files.delete(file.toPath());
   }

   /**
    * @return the duration as "[days d ]HH:mm:ss.SSS", e.g. 93784005 gives "1d 02:03:04.005".
    */
   public static String durationMillisToString(long duration)
   {
      final StringBuilder sb = new StringBuilder();
      final long days = duration / TimeConstants.MILLIS_PER_DAY;
      if (days != 0)
      {
         sb.append(days).append("d ");
      }
      final long ms = duration % TimeConstants.MILLIS_PER_DAY;
      appendTwoDigitNumber((int) (ms / TimeConstants.MILLIS_PER_HOUR), sb);
      sb.append(':');
      appendTwoDigitNumber(TimeUtilFns.computeMinute(ms), sb);
      sb.append(':');
      appendTwoDigitNumber(TimeUtilFns.computeSecond(ms), sb);
      sb.append('.');
      final int millis = TimeUtilFns.computeMillisecond(ms);
      if (millis < 100)
      {
         sb.append('0');
      }
      appendTwoDigitNumber(millis, sb);
      return sb.toString();
   }

   public static String encodeURL(String s)
   {
      return URLEncoder.encode(s, StandardCharsets.UTF_8);
   }

   public static boolean endsWith(CharSequence s, String suffix)
   {
      final int start = s.length() - suffix.length();
      return start >= 0 && suffix.contentEquals(s.subSequence(start, s.length()));
   }

   /**
    * Null-safe content comparison, e.g. a StringBuilder and a String with the same text are equal.
    */
   public static boolean equals(CharSequence s1, CharSequence s2)
   {
      if (s1 == null || s2 == null)
      {
         return s1 == s2;
      }
      return s1.toString().contentEquals(s2);
   }

   public static boolean equals(Object o1, Object o2)
   {
      return o1 == null ? o2 == null : o1.equals(o2);
   }

   public static String escapeText(String s)
   {
      return escapeText(s, EscapeType.DEFAULT);
   }

   /**
    * Makes the control characters visible. Backslash, tab, line feed, form feed, carriage return
    * and backspace use their Java escapes ("\\", "\t", "\n", "\f", "\r", "\b"); any other control
    * character uses the escape type (the default type when null), e.g. "\x1B" for HEX.
    * unescapeText reverses this.
    */
   public static String escapeText(String s, EscapeType escapeType)
   {
      if (s == null)
      {
         return null;
      }
      if (escapeType == null)
      {
         escapeType = EscapeType.DEFAULT;
      }
      final StringBuilder sb = new StringBuilder(s.length() + 16);
      for (int index = 0; index < s.length(); index++)
      {
         final char c = s.charAt(index);
         switch (c)
         {
            case '\\':
               sb.append("\\\\");
               break;
            case '\t':
               sb.append("\\t");
               break;
            case '\n':
               sb.append("\\n");
               break;
            case '\f':
               sb.append("\\f");
               break;
            case '\r':
               sb.append("\\r");
               break;
            case '\b':
               sb.append("\\b");
               break;
            default:
               if (Character.isISOControl(c))
               {
                  sb.append(escapeType.getPrefix()).append(escapeType.toString(c));
               }
               else
               {
                  sb.append(c);
               }
         }
      }
      return sb.toString();
   }

   /**
    * @return the date as UTC text in the ISO 8601 form parseDate reads, e.g.
    *         "2024-01-02T03:04:05.006".
    */
   public static String formatDate(Date date)
   {
      return TimeUtilFns.createDateFormat(TimeConstants.ISO_8601_DATE_TIME_FORMAT_PATTERN).format(date);
   }

   public static Charset getCharset(String charsetName)
   {
      try
      {
         return Charset.forName(charsetName);
      }
      catch (Exception ex)
      {
         return Charset.defaultCharset();
      }
   }

   public static char getDecimalSeparator()
   {
      return DECIMALSEPARATOR;
   }

   public static String getDecimalSeparators()
   {
      return DECIMALSEPARATORS;
   }

   /**
    * @return the extension with its dot, e.g. ".png" for "plot.png", or "" when there is none.
    */
   public static String getFileExtension(String fileName)
   {
      final int index = fileName.lastIndexOf('.');
      return index < 0 ? "" : fileName.substring(index);
   }

   public static String getFileNameWithoutExtension(String fileName)
   {
      final int index = fileName.lastIndexOf('.');
      return index < 0 ? fileName : fileName.substring(0, index);
   }

   /**
    * @return the host named by the text, which may be a bare host, "host:port" or a URL such as
    *         "ftp://host/dir" (the scheme is added when missing), or null when there is no valid
    *         host.
    */
   public static String getHost(String text, String scheme)
   {
      if (text == null)
      {
         return null;
      }
      String s = text.trim();
      if (!s.contains("://"))
      {
         s = scheme + "://" + s;
      }
      try
      {
         return new URI(s).getHost();
      }
      catch (URISyntaxException ex)
      {
         return null;
      }
   }

   /**
    * Sends a HEAD request (or asks a non-HTTP connection) for the last modified time and stores
    * it in lastModified when the answer has one. Redirects are not followed.
    * 
    * @return the new location when the resource has moved, otherwise null.
    */
   public static URL getLastModified(URL url, Date lastModified)
   {
      URLConnection conn = null;
      try
      {
         conn = url.openConnection();
         if (conn instanceof HttpURLConnection)
         {
            final HttpURLConnection http = (HttpURLConnection) conn;
            http.setInstanceFollowRedirects(false);
            http.setRequestMethod("HEAD");
            final int code = http.getResponseCode();
            final String location = http.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null)
            {
               return new URL(url, location);
            }
         }
         final long time = conn.getLastModified();
         if (time != 0)
         {
            lastModified.setTime(time);
         }
      }
      catch (IOException ex)
      {
         // leave the date as it is
      }
      finally
      {
         if (conn instanceof HttpURLConnection)
         {
            ((HttpURLConnection) conn).disconnect();
         }
      }
      return null;
   }

   /**
    * @return the exception message, or the class name when it has none.
    */
   public static String getMessage(Throwable ex)
   {
      final String s = ex.getMessage();
      return isEmpty(s) ? ex.getClass().getName() : s;
   }

   /**
    * @return the message text followed by the exception (class name and message), either of which
    *         may be null.
    */
   public static String getMessage(Object message, Throwable ex)
   {
      final String text = message == null ? "" : message.toString();
      if (ex == null)
      {
         return text;
      }
      return text.isEmpty() ? ex.toString() : text + ": " + ex;
   }

   /**
    * @return the number itself, or the number its trimmed text parses to.
    * @throws NumberFormatException if the text is not a number.
    */
   public static Number getNumber(Object obj)
   {
      if (obj instanceof Number)
      {
         return (Number) obj;
      }
      return parseNumber(String.valueOf(obj).trim());
   }

   /**
    * @return the number of the property, or null when it is missing or not a number.
    */
   public static Number getNumber(Properties props, String key)
   {
      final String s = props.getProperty(key);
      if (s != null)
      {
         try
         {
            return parseNumber(s.trim());
         }
         catch (NumberFormatException ex)
         {
            // not a number
         }
      }
      return null;
   }

   public static OperatingSystem getOperatingSystem()
   {
      return OperatingSystem.parse(System.getProperty("os.name"));
   }

   public static String getString(Object obj)
   {
      return obj == null ? null : obj.toString();
   }

   public static String getString(Object obj, String defaultText)
   {
      return obj == null ? defaultText : obj.toString();
   }

   /**
    * @return Java, operating system, processors and memory in one line.
    */
   public static String getSystemInfo()
   {
      final Runtime rt = Runtime.getRuntime();
      final long mb = 1024 * 1024;
      return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor")
         + "), " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
         + System.getProperty("os.arch") + "), " + rt.availableProcessors() + " processors, memory "
         + (rt.totalMemory() - rt.freeMemory()) / mb + " MB used of " + rt.maxMemory() / mb + " MB";
   }

   /**
    * @return the text, or "" for null.
    */
   public static String getText(String s)
   {
      return s == null ? "" : s;
   }

   /**
    * @return true when the name ends with the extension, ignoring case.
    */
   public static boolean hasFileExtension(String name, String fileExtension)
   {
      final int start = name.length() - fileExtension.length();
      return start >= 0 && name.regionMatches(true, start, fileExtension, 0, fileExtension.length());
   }

   public static boolean isAlmostEqual(double d1, double d2)
   {
      return isAlmostEqual(d1, d2, FEPS_DEFAULT);
   }

   public static boolean isAlmostEqual(double d1, double d2, double eps)
   {
      return Math.abs(d1 - d2) <= eps;
   }

   public static boolean isDigit(char c)
   {
      return c >= '0' && c <= '9';
   }

   /**
    * @return true when the text is not empty and holds only the digits 0-9.
    */
   public static boolean isDigits(String s)
   {
      if (isEmpty(s))
      {
         return false;
      }
      for (int index = 0; index < s.length(); index++)
      {
         if (!isDigit(s.charAt(index)))
         {
            return false;
         }
      }
      return true;
   }

   public static boolean isEmpty(CharSequence s)
   {
      return s == null || s.length() == 0;
   }

   public static boolean isEmpty(Collection<?> c)
   {
      return c == null || c.isEmpty();
   }

   public static boolean isHeadless()
   {
      final Boolean b = headless;
      return b != null ? b : GraphicsEnvironment.isHeadless();
   }

   public static boolean isMac()
   {
      return getOperatingSystem() == OperatingSystem.MAC;
   }

   /**
    * @return true for "true", "yes", "on" or "1", ignoring case.
    */
   public static boolean isTrue(String s)
   {
      return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on")
         || s.equals("1"));
   }

   /**
    * @return true when the start is not negative and not after the end.
    */
   public static boolean isValidRange(long startTime, long endTime)
   {
      return startTime >= 0 && startTime <= endTime;
   }

   public static void mkParentDirs(File file)
   {
      final File parent = file.getAbsoluteFile().getParentFile();
      if (parent != null)
      {
         parent.mkdirs();
      }
   }

   /**
    * Parses UTC date text in one of these forms: "yyyy-MM-dd'T'HH:mm:ss.SSS",
    * "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd" or
    * "yyyy,MM,dd,HH,mm,ss". The whole text must match.
    * 
    * @throws ParseException when no form matches; the offset is the furthest one reached.
    */
   public static Date parseDate(String s) throws ParseException
   {
      int errorOffset = 0;
      for (String pattern : DATE_PATTERNS)
      {
         final DateFormat df = TimeUtilFns.createDateFormat(pattern);
         df.setLenient(false);
         final ParsePosition pos = new ParsePosition(0);
         final Date date = df.parse(s, pos);
         if (date != null && pos.getIndex() == s.length())
         {
            return date;
         }
         errorOffset = Math.max(errorOffset, Math.max(pos.getIndex(), pos.getErrorIndex()));
      }
      throw new ParseException("Unparseable date: \"" + s + "\"", errorOffset);
   }

   /**
    * @return the value, or null when the text is not a number (see parseNumber).
    */
   public static Double parseDouble(String s)
   {
      try
      {
         return parseNumber(s).doubleValue();
      }
      catch (NumberFormatException ex)
      {
         return null;
      }
   }

   /**
    * @return the value, or null when the text is not a number (see parseNumber).
    */
   public static Float parseFloat(String s)
   {
      try
      {
         return parseNumber(s).floatValue();
      }
      catch (NumberFormatException ex)
      {
         return null;
      }
   }

   /**
    * Parses a decimal int, ignoring blanks and line ends (CR, LF) around it, e.g. " -12\r".
    * 
    * @throws NumberFormatException when the text is not an int.
    */
   public static int parseInt(CharSequence s)
   {
      return parseInt(s, 0, s.length(), 10, true);
   }

   /**
    * Parses the decimal int in s from start to end (exclusive), e.g. ("2024/01", 5, 7) gives 1.
    * 
    * @throws NumberFormatException when the text is not an int.
    */
   public static int parseInt(CharSequence s, int start, int end)
   {
      return parseInt(s, start, end, 10, false);
   }

   /**
    * Parses the int in s from start to end (exclusive) in the radix, without copying the text.
    * With trim, blanks and control characters (such as CR and LF) around it are skipped.
    * 
    * @throws NumberFormatException when the text is not an int.
    */
   public static int parseInt(CharSequence s, int start, int end, int radix, boolean trim)
   {
      if (trim)
      {
         while (start < end && s.charAt(start) <= ' ')
         {
            start++;
         }
         while (end > start && s.charAt(end - 1) <= ' ')
         {
            end--;
         }
      }
      if (start >= end)
      {
         throw new NumberFormatException("no digits: \"" + s + "\"");
      }
      return Integer.parseInt(s, start, end, radix);
   }

   /**
    * Parses a number with either '.' or the locale's decimal separator, e.g. "1.5" and, in a
    * locale that uses ',', also "1,5". The whole text must be a number; grouping separators are
    * not accepted.
    * 
    * @return a Long for whole numbers, otherwise a Double.
    * @throws NumberFormatException when the text is not a number.
    */
   public static Number parseNumber(String s)
   {
      return new JamaseisNumberFormat(null, null).parseNumber(s);
   }

   /**
    * Adds the trimmed, non-empty lines of the file; a file that cannot be read adds nothing more.
    */
   public static void readLines(Collection<String> lines, File file)
   {
      try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
      {
         String line;
         while ((line = reader.readLine()) != null)
         {
            line = line.trim();
            if (!line.isEmpty())
            {
               lines.add(line);
            }
         }
      }
      catch (IOException ex)
      {
         // missing or unreadable file
      }
   }

   public static String replaceFileSeparatorCharacters(String s)
   {
      return s.replace('\\', TextConstants.FILE_SEPARATOR_CHAR);
   }

   /**
    * @return the k-th smallest (1-based) of arr[1..n], e.g. k = 4 and n = 7 give the median of 7.
    *         The array is not changed.
    */
   public static float select(int k, int n, float[] arr)
   {
      final float[] sorted = Arrays.copyOfRange(arr, 1, n + 1);
      Arrays.sort(sorted);
      return sorted[k - 1];
   }

   /**
    * Writes the value as two digits at the offset, e.g. 7 gives "07".
    */
   public static void setChars(char[] chars, int offset, int value)
   {
      chars[offset] = (char) ('0' + value / 10 % 10);
      chars[offset + 1] = (char) ('0' + value % 10);
   }

   /**
    * Turns headless mode on, see setHeadless(boolean).
    */
   public static void setHeadless()
   {
      setHeadless(true);
   }

   /**
    * Sets the headless flag and the AWT headless system property, which AWT reads only when it
    * is first used.
    */
   public static void setHeadless(boolean b)
   {
      headless = b;
      System.setProperty(TextConstants.SYSTEM_PROPERTY_HEADLESS_KEY, String.valueOf(b));
   }

   public static void setText(JTextComponent textComponent, File file)
   {
      textComponent.setText(file == null ? "" : file.getPath());
   }

   /**
    * Fills the result with the fields of the line separated by sep. Fields beyond the length of
    * the result are dropped, and entries without a field are left as they are.
    */
   public static void split(CharSequence line, char sep, CharSequence[] result)
   {
      int start = 0;
      for (int index = 0; index < result.length && start <= line.length(); index++)
      {
         int end = start;
         while (end < line.length() && line.charAt(end) != sep)
         {
            end++;
         }
         result[index] = line.subSequence(start, end);
         start = end + 1;
      }
   }

   public static boolean startsWith(CharSequence s, String prefix)
   {
      return s.length() >= prefix.length() && prefix.contentEquals(s.subSequence(0, prefix.length()));
   }

   public static String toBinaryString(int value, int numDigits)
   {
      return toDigits(Integer.toBinaryString(value), numDigits);
   }

   /**
    * @return the text zero-padded, or cut to its last digits, to numDigits characters.
    */
   private static String toDigits(String digits, int numDigits)
   {
      final int length = digits.length();
      if (length >= numDigits)
      {
         return digits.substring(length - numDigits);
      }
      final StringBuilder sb = new StringBuilder(numDigits);
      for (int index = length; index < numDigits; index++)
      {
         sb.append('0');
      }
      return sb.append(digits).toString();
   }

   /**
    * @return all 8 upper-case hex digits of the value.
    */
   public static String toHexString(int value)
   {
      return toHexString(value, 8);
   }

   public static String toHexString(int value, int numDigits)
   {
      return toDigits(Integer.toHexString(value).toUpperCase(), numDigits);
   }

   public static String toOctalString(int value, int numDigits)
   {
      return toDigits(Integer.toOctalString(value), numDigits);
   }

   /**
    * Text for a text field: a whole number without a fraction ("100" for 100.0), otherwise the
    * shortest text that reads back as the same value ("45.5").
    */
   public static String toString(double value)
   {
      if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE)
      {
         return Long.toString((long) value);
      }
      return Double.toString(value);
   }

   /**
    * See toString(double); the float's own shortest text is used, so 45.1f gives "45.1".
    */
   public static String toString(float value)
   {
      if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE)
      {
         return Long.toString((long) value);
      }
      return Float.toString(value);
   }

   public static String toString(int value)
   {
      return Integer.toString(value);
   }

   /**
    * @return the text of the object; "null" for null. An exception gives its class name and
    *         message.
    */
   public static String toString(Object obj)
   {
      return String.valueOf(obj);
   }

   /**
    * @return the texts of the objects separated by ",", e.g. "DECIMAL,HEX,OCTAL,UNICODE".
    */
   public static String toString(Object[] objs)
   {
      final StringBuilder sb = new StringBuilder();
      for (Object obj : objs)
      {
         if (sb.length() > 0)
         {
            sb.append(TextConstants.DEFAULT_SEP_STR);
         }
         sb.append(obj);
      }
      return sb.toString();
   }

   public static String toUnsignedDecimalString(int value, int numDigits)
   {
      return toDigits(Integer.toUnsignedString(value), numDigits);
   }

   /**
    * Removes the character from both ends, e.g. NULs around a device response.
    */
   public static String trim(String s, char c)
   {
      int start = 0;
      int end = s.length();
      while (start < end && s.charAt(start) == c)
      {
         start++;
      }
      while (end > start && s.charAt(end - 1) == c)
      {
         end--;
      }
      return s.substring(start, end);
   }

   /**
    * @return the text trimmed and upper-cased; "" for null.
    */
   public static String trimUpper(String s)
   {
      return s == null ? "" : s.trim().toUpperCase();
   }

   /**
    * Reverses escapeText: the Java escapes \\ \t \n \f \r \b \" \', octal "\ooo", decimal
    * "\dnnn", hex "\xhh" and "\\uhhhh" (each with at most its type's number of digits) give the
    * character. Any other escaped character stands for itself, and a trailing backslash is kept.
    */
   public static String unescapeText(String s)
   {
      if (s == null || s.indexOf('\\') < 0)
      {
         return s;
      }
      final StringBuilder sb = new StringBuilder(s.length());
      int index = 0;
      while (index < s.length())
      {
         char c = s.charAt(index++);
         if (c != '\\' || index == s.length())
         {
            sb.append(c);
            continue;
         }
         c = s.charAt(index++);
         EscapeType type = null;
         switch (c)
         {
            case 't':
               sb.append('\t');
               break;
            case 'n':
               sb.append('\n');
               break;
            case 'f':
               sb.append('\f');
               break;
            case 'r':
               sb.append('\r');
               break;
            case 'b':
               sb.append('\b');
               break;
            case 'd':
               type = EscapeType.DECIMAL;
               break;
            case 'x':
               type = EscapeType.HEX;
               break;
            case 'u':
               type = EscapeType.UNICODE;
               break;
            default:
               if (c >= '0' && c <= '7')
               {
                  type = EscapeType.OCTAL;
                  index--;
               }
               else
               {
                  sb.append(c);
               }
         }
         if (type != null)
         {
            final int radix = type == EscapeType.DECIMAL ? 10 : type == EscapeType.OCTAL ? 8 : 16;
            final int end = Math.min(s.length(), index + type.getMaxDigits());
            int value = 0;
            int start = index;
            int digit;
            while (index < end && (digit = Character.digit(s.charAt(index), radix)) >= 0)
            {
               value = value * radix + digit;
               index++;
            }
            // Without digits the letter stands for itself.
            sb.append(index == start ? c : (char) value);
         }
      }
      return sb.toString();
   }

   /**
    * @throws RangeException when the range is not valid, see isValidRange.
    */
   public static void validateRange(long startTime, long endTime) throws RangeException
   {
      if (!isValidRange(startTime, endTime))
      {
         throw new RangeException("invalid range: " + startTime + " to " + endTime);
      }
   }

   /**
    * Sleeps until the time (in ms since the epoch) is reached.
    * 
    * @return the current time, or 0 when interrupted (the interrupt flag is set again).
    */
   public static long waitUntil(long time)
   {
      try
      {
         long now;
         while ((now = System.currentTimeMillis()) < time)
         {
            Thread.sleep(time - now);
         }
         return now;
      }
      catch (InterruptedException ex)
      {
         Thread.currentThread().interrupt();
         return 0;
      }
   }
}

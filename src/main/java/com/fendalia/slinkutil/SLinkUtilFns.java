package com.fendalia.slinkutil;

import java.io.OutputStream;

/**
 * A basic slinkutil functions class.
 *
 */
public class SLinkUtilFns implements SLinkConst
{

   /**
    * Appends the string to the buffer using an ASCII space character as the
    * padding character.
    * @param buf the buffer
    * @param s the string
    * @param len the length of the appended string.
    */
   public static void append(StringBuffer buf, String s, int len)
   {
      // Pads with spaces.
      append(buf, s, len, SPACE_CHAR);
   }

   /**
    * Appends the string to the buffer.
    * @param buf the buffer
    * @param s the string
    * @param len the length of the appended string.
    * @param padChar the padding character.
    */
   public static void append(StringBuffer buf, String s, int len, char padChar)
   {
      // Always appends exactly len characters: longer strings are cut and shorter ones are padded.
      // For example, "AB" with len 4 appends "AB" plus two pad characters, and "ABCDEF" with len 4
      // appends "ABCD".
      int sLen = s.length();
      if (sLen > len)
         s = s.substring(0, len);
      buf.append(s);
      for (int i=sLen; i<len; ++i)
      {
         buf.append(padChar);
      }
   }

   /**
    * Closes the output stream.
    * @param os The output stream.
    */
   public static void close(OutputStream os)
   {
      try
      {
         // A null stream is skipped, and close errors are ignored, so this can be called again on
         // an already closed stream.
         if (os != null)
            os.close();
      }
      catch (Exception ex)
      {
         // ignored
      }
   }

   /**
    * Gets byte value array for the specified string.
    * @param str the string.
    * @return the byte value array for the specified string.
    */
   public static byte[] getBytes(String str) {
      // One byte per char. Any char above 127 becomes '?', so a surrogate pair yields two '?'
      // bytes.
      byte[] ascii = new byte[str.length()];
      for (int i=0; i<str.length(); ++i) {
         int n = str.charAt(i);
         if (n > 127) {
            n = '?';
         }
         ascii[i] = (byte)n;
      }
      return ascii;
   }

   /**
    * Gets the MultiSelect <i>net_sta:locChan.D</i>.
    * @param staChaNetLoc the IStaChaNetLoc object.
    * @return The MultiSelect string <i>net_sta:locChan.D</i>.
    */
   public static String getMultiSelect(IStaChaNetLoc staChaNetLoc) {
      // Appends ".D", for example "NT_STA:00BHZ.D".
      return (getStreamName(staChaNetLoc.getNetworkCode(), staChaNetLoc.getStationCode(),
         staChaNetLoc.getLocationCode(), staChaNetLoc.getChannelCode())+
         "."+DATA_TYPE);
   }

   /**
    * Gets the stream name.
    * @param net The Network Id, surrounding white space is removed.
    * @param sta The Station Identifier, surrounding white space is removed.
    * @param loc The Location Identifier, surrounding white space is removed.
    * @param cha The Channel, surrounding white space is removed.
    * @return The stream name.
    */
   public static String getStreamName(String net, String sta, String loc, String cha) {
      // Location and channel are joined with no separator: "NT", "STA", "00", "BHZ" gives
      // "NT_STA:00BHZ".
      return (net.trim()+"_"+sta.trim()+":"+loc.trim()+cha.trim());
   }

   /**
    * A protected constructor; this class only has static methods.
    */
   protected SLinkUtilFns()
   {
   }
}

// Stand-in replacement for the nl.knmi.orfeus.seedlink SeedLink client library (not available from a registry): only the members this project calls.
package nl.knmi.orfeus.seedlink;

import java.nio.charset.StandardCharsets;

/**
 * One SeedLink 3 packet: an 8-byte SeedLink header followed by a 512-byte miniSEED record.
 * The header is "SL" and six hexadecimal digits of sequence number for data, or "SLINFO" and
 * two more characters for an INFO answer, the last of them '*' when more INFO packets follow.
 */
public class SLPacket
{
   /** Type of the last INFO packet of an answer. */
   public static final int TYPE_SLINFT = -101;

   /** Type of an INFO packet that more INFO packets follow. */
   public static final int TYPE_SLINF = -102;

   /** Type of a data packet (a miniSEED record). */
   public static final int TYPE_DATA = 0;

   /** Size of the SeedLink header. */
   public static final int SLHEADSIZE = 8;

   /** Size of the miniSEED record. */
   public static final int SLRECSIZE = 512;

   private final byte[] msrecord;

   private final int sequence;

   private final int type;

   /**
    * @param header the 8-byte SeedLink header
    * @param msrecord the 512-byte miniSEED record
    * @throws SeedLinkException if the header is neither a data nor an INFO header
    */
   public SLPacket(byte[] header, byte[] msrecord) throws SeedLinkException
   {
      String head = new String(header, 0, SLHEADSIZE, StandardCharsets.US_ASCII);
      this.msrecord = msrecord;
      if (head.startsWith("SLINFO"))
      {
         type = header[SLHEADSIZE - 1] == '*' ? TYPE_SLINF : TYPE_SLINFT;
         sequence = -1;
      }
      else
      {
         type = TYPE_DATA;
         try
         {
            sequence = Integer.parseInt(head.substring(2), 16);
         }
         catch (NumberFormatException e)
         {
            throw new SeedLinkException("bad SeedLink packet header: " + head);
         }
      }
   }

   /**
    * @return the miniSEED record (512 bytes)
    */
   public byte[] getMSRecord()
   {
      return msrecord;
   }

   /**
    * @return the packet sequence number, or -1 for an INFO packet
    */
   public int getSequenceNumber()
   {
      return sequence;
   }

   /**
    * @return TYPE_DATA, TYPE_SLINF or TYPE_SLINFT
    */
   public int getType()
   {
      return type;
   }
}

package edu.valrotra.epo.jamaseis.time;

/**
 * An SNTP message (RFC 4330): 48 bytes, the time stamps in seconds since 1900-01-01 as 64-bit
 * fixed point numbers (32 bits of seconds, 32 bits of fraction).
 */
public final class NtpMessage
{
   /** Length of the message in bytes */
   private static final int LENGTH = 48;

   /** Client mode */
   private static final int MODE_CLIENT = 3;

   /** Offset of the originate time stamp */
   private static final int ORIGINATE_OFFSET = 24;

   /** Offset of the receive time stamp */
   private static final int RECEIVE_OFFSET = 32;

   /** Offset of the transmit time stamp */
   private static final int TRANSMIT_OFFSET = 40;

   /** 2^32, the scale of the fraction */
   private static final double TWO_TO_32 = 4294967296.0;

   /** Protocol version */
   private static final int VERSION = 4;

   /**
    * Decode a time stamp.
    *
    * @param array the message
    * @param offset the offset of the time stamp
    * @return the seconds since 1900
    */
   private static double decodeTimestamp(byte[] array, int offset)
   {
      long value = 0;
      for (int i = 0; i < 8; i++)
      {
         value = (value << 8) | (array[offset + i] & 0xFF);
      }
      return (value >>> 32) + (value & 0xFFFFFFFFL) / TWO_TO_32;
   }

   /**
    * Encode a time stamp.
    *
    * @param array the message
    * @param offset the offset of the time stamp
    * @param timestamp the seconds since 1900
    */
   public static void encodeTimestamp(byte[] array, int offset, double timestamp)
   {
      final long seconds = (long) timestamp;
      long value = (seconds << 32) | ((long) ((timestamp - seconds) * TWO_TO_32) & 0xFFFFFFFFL);
      for (int i = 7; i >= 0; i--)
      {
         array[offset + i] = (byte) value;
         value >>>= 8;
      }
   }

   /** The client's transmit time of the request, copied by the server (seconds since 1900) */
   public double originateTimestamp;

   /** The time the server received the request (seconds since 1900) */
   public double receiveTimestamp;

   /** The time the message was sent (seconds since 1900) */
   public double transmitTimestamp;

   /** The first byte: leap indicator, version and mode */
   private final byte header;

   /**
    * Create a client request; the caller sets the transmit time stamp just before sending.
    */
   public NtpMessage()
   {
      header = (byte) (VERSION << 3 | MODE_CLIENT);
   }

   /**
    * Parse a message.
    *
    * @param array the message (at least 48 bytes)
    */
   public NtpMessage(byte[] array)
   {
      header = array[0];
      originateTimestamp = decodeTimestamp(array, ORIGINATE_OFFSET);
      receiveTimestamp = decodeTimestamp(array, RECEIVE_OFFSET);
      transmitTimestamp = decodeTimestamp(array, TRANSMIT_OFFSET);
   }

   /**
    * @return the 48 bytes of the message
    */
   public byte[] toByteArray()
   {
      final byte[] array = new byte[LENGTH];
      array[0] = header;
      encodeTimestamp(array, ORIGINATE_OFFSET, originateTimestamp);
      encodeTimestamp(array, RECEIVE_OFFSET, receiveTimestamp);
      encodeTimestamp(array, TRANSMIT_OFFSET, transmitTimestamp);
      return array;
   }
}

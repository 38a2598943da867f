package edu.valrotra.epo.jamaseis.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 (RFC 4648 alphabet) straight between streams and byte arrays. Each encode call makes its
 * own Base64 text, so the reader decodes a known byte count: n bytes take 4 characters for each 3
 * bytes and 2 or 3 characters for a last 1 or 2 bytes when unpadded.
 */
public final class Base64
{
   private static final char[] ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

   private static final int[] VALUES = new int[128];

   static
   {
      java.util.Arrays.fill(VALUES, -1);
      for (int i = 0; i < ALPHABET.length; i++)
      {
         VALUES[ALPHABET[i]] = i;
      }
   }

   public static Decoder getDecoder()
   {
      return new Decoder();
   }

   public static Encoder getEncoder()
   {
      return new Encoder(true);
   }

   private Base64()
   {
   }

   /**
    * Decodes unpadded Base64 text read from a stream.
    */
   public static final class Decoder
   {
      private Decoder()
      {
      }

      /**
       * Reads the characters of len bytes and decodes them into dst.
       *
       * @return len
       * @throws EOFException if the stream ends first
       * @throws IOException on a character outside the alphabet or a read failure
       */
      public int decode(InputStream in, byte[] dst, int off, int len) throws IOException
      {
         int bits = 0;
         int numBits = 0;
         int count = 0;
         while (count < len)
         {
            bits = (bits << 6) | readValue(in);
            numBits += 6;
            if (numBits >= 8)
            {
               numBits -= 8;
               dst[off + count++] = (byte) (bits >> numBits);
            }
         }
         // the unused low bits of the last character are dropped
         return count;
      }

      /**
       * Decodes numBytes bytes from the stream into out.
       *
       * @return the number of bytes written, fewer than numBytes if the stream ended first
       * @throws IOException on a character outside the alphabet or a read failure
       */
      public int decode(InputStream in, OutputStream out, int numBytes) throws IOException
      {
         final byte[] buffer = new byte[3];
         int count = 0;
         while (count < numBytes)
         {
            final int len = Math.min(3, numBytes - count);
            try
            {
               decode(in, buffer, 0, len);
            }
            catch (EOFException ex)
            {
               break;
            }
            out.write(buffer, 0, len);
            count += len;
         }
         return count;
      }

      private static int readValue(InputStream in) throws IOException
      {
         final int ch = in.read();
         if (ch < 0)
         {
            throw new EOFException();
         }
         final int value = ch < VALUES.length ? VALUES[ch] : -1;
         if (value < 0)
         {
            throw new IOException("invalid Base64 character: " + ch);
         }
         return value;
      }
   }

   /**
    * Encodes bytes as Base64 text written to a stream.
    */
   public static final class Encoder
   {
      private final boolean padding;

      private Encoder(boolean padding)
      {
         this.padding = padding;
      }

      /**
       * Encodes src[off..end) and writes the text to out.
       *
       * @return the number of bytes encoded
       */
      public int encode(byte[] src, int off, int end, OutputStream out) throws IOException
      {
         for (int i = off; i < end; i += 3)
         {
            final int len = Math.min(3, end - i);
            int bits = (src[i] & 0xff) << 16;
            if (len > 1)
            {
               bits |= (src[i + 1] & 0xff) << 8;
            }
            if (len > 2)
            {
               bits |= src[i + 2] & 0xff;
            }
            for (int j = 0; j < 4; j++)
            {
               if (j <= len)
               {
                  out.write(ALPHABET[(bits >> (18 - 6 * j)) & 0x3f]);
               }
               else if (padding)
               {
                  out.write('=');
               }
            }
         }
         return end - off;
      }

      public Encoder withoutPadding()
      {
         return new Encoder(false);
      }
   }
}

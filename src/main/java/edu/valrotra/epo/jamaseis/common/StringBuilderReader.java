package edu.valrotra.epo.jamaseis.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads lines into a caller's StringBuilder, so no String is made per line. A line ends with
 * "\n", "\r" or "\r\n".
 */
public class StringBuilderReader implements Closeable
{
   private final Reader in;

   /**
    * Set after a '\r', so that a '\n' right after it is taken as the same line end. It is checked
    * on the next read rather than by reading ahead, which would block on a live stream.
    */
   private boolean skipLF = false;

   public StringBuilderReader(Reader in)
   {
      this.in = in;
   }

   @Override
   public void close() throws IOException
   {
      in.close();
   }

   /**
    * Appends the next line, without its terminator, to sb.
    *
    * @param sb the line is appended here
    * @return sb, or null at the end of the stream with no characters read
    * @throws IOException if reading fails
    */
   public StringBuilder readLine(StringBuilder sb) throws IOException
   {
      int numRead = 0;
      int ch;
      while ((ch = in.read()) >= 0)
      {
         if (skipLF)
         {
            skipLF = false;
            if (ch == '\n')
            {
               continue;
            }
         }
         if (ch == '\n')
         {
            return sb;
         }
         if (ch == '\r')
         {
            skipLF = true;
            return sb;
         }
         sb.append((char) ch);
         numRead++;
      }
      return numRead == 0 ? null : sb;
   }
}

/*
 * Calls the private SerialPortUtils.readResponse through reflection, with a stream that always
 * claims one byte available. The call must return within 2 s having copied all three bytes, so the
 * method has to stop at end of stream rather than go by available().
 */
package edu.valrotra.epo.jamaseis.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class SerialPortUtilsTest
{
   @Test
   void readResponseStopsAtEndOfStream() throws Exception
   {
      final Method readResponse = SerialPortUtils.class.getDeclaredMethod("readResponse", StringBuilder.class,
            InputStream.class);
      readResponse.setAccessible(true);
      // Some drivers report bytes available at the end of the stream.
      final InputStream is = new ByteArrayInputStream("158".getBytes())
      {
         @Override
         public synchronized int available()
         {
            return 1;
         }
      };
      final StringBuilder sb = new StringBuilder();

      // The call runs on another thread and fails once 2 s pass, so a read loop that never ends
      // cannot hang the suite.
      assertTimeoutPreemptively(Duration.ofSeconds(2), () -> readResponse.invoke(null, sb, is));
      assertEquals("158", sb.toString());
   }
}

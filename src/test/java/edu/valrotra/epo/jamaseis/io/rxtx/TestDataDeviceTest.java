/*
 * Reads three ASCII lines from a TestDataDevice port whose zero value is set to 2048, and checks
 * that each parses to a whole number within 60 counts of it. The port is closed in every case.
 */
package edu.valrotra.epo.jamaseis.io.rxtx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.ISerialPropertiesDefaults;
import edu.valrotra.epo.jamaseis.io.SerialPort;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TestDataDeviceTest
{
   @Test
   void testLinesAreWholeNumbersAroundTheZeroValue() throws Exception
   {
      // Only getZeroValue is overridden; every other setting comes from the interface defaults.
      final SerialPort port = TestDataDevice.createSerialPort(new ISerialPropertiesDefaults()
      {
         @Override
         public int getZeroValue()
         {
            return 2048;
         }
      });
      try
      {
         final BufferedReader reader = new BufferedReader(
            new InputStreamReader(port.getInputStream(), StandardCharsets.US_ASCII));
         // Three lines span two sample periods, so the stream must wait for data instead of ending.
         for (int i = 0; i < 3; i++)
         {
            final int value = UtilFns.parseInt(reader.readLine());
            assertTrue(Math.abs(value - 2048) <= 60, "value " + value);
         }
      }
      finally
      {
         // Closing in finally keeps the port from staying open when a line fails to parse or falls
         // out of range.
         port.close();
      }
   }
}

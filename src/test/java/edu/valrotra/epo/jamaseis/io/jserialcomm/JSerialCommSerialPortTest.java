/*
 * Checks that JSerialCommSerialPort maps its stop-bit codes to the jSerialComm constants and back:
 * code 2 to two stop bits and code 3 to one and a half. Each setting is read both from the wrapped
 * port and through the wrapper.
 */
package edu.valrotra.epo.jamaseis.io.jserialcomm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.valrotra.epo.jamaseis.io.SerialPort;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JSerialCommSerialPortTest
{
   @Test
   void stopBitsTranslatedBothWays(@TempDir Path dir) throws IOException
   {
      // The port is never opened: jSerialComm keeps the settings until it is.
      final Path device = Files.createFile(dir.resolve("ttyTEST0"));
      final com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(device.toString());
      final SerialPort serialPort = JSerialCommSerialPort.createSerialPort(port);

      serialPort.setSerialPortParams(9600, 8, 2, 0);
      assertEquals(com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS, port.getNumStopBits());
      assertEquals(2, serialPort.getStopBits());

      serialPort.setSerialPortParams(9600, 8, 3, 0);
      assertEquals(com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS, port.getNumStopBits());
      assertEquals(3, serialPort.getStopBits());
   }
}

/*
 * Runs a SerialReader end to end without hardware. A dynamic proxy is set as the SerialPortManager
 * inside SerialPortFactory through reflection, and each port it creates streams the line "123"
 * from Lines. The test starts an ASCII reader and polls getNextSample until a sample arrives or
 * five seconds pass, expecting 123. After each test, restore clears both the factory's manager and
 * the DeviceManager instance, so later tests see neither.
 */
package edu.valrotra.epo.jamaseis.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.common.ITimeSample;
import edu.valrotra.epo.jamaseis.io.SerialPort;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.io.SerialPortManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SerialReaderFactoryTest
{
   /** What a device sends: the line "123" every 10 ms. */
   private static final class Lines extends InputStream
   {
      private final byte[] line = "123\n".getBytes();
      private int pos;

      @Override
      public int read() throws IOException
      {
         // At the end of the line the position wraps to 0 and the read sleeps 10 ms, so a line
         // comes every 10 ms and the stream never ends.
         if (pos == line.length)
         {
            pos = 0;
            try
            {
               Thread.sleep(10);
            }
            catch (InterruptedException ex)
            {
               // An interrupt during the sleep is turned into an I/O exception, so a reader thread
               // being stopped leaves its read loop.
               throw new InterruptedIOException();
            }
         }
         return line[pos++];
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException
      {
         // Hands back exactly one byte whatever len is, so a caller reading into a buffer gets
         // each byte as soon as it is produced.
         b[off] = (byte) read();
         return 1;
      }
   }

   /** A port or manager whose methods do nothing, except that ports are made and read. */
   private static final InvocationHandler HANDLER = (proxy, method, args) ->
   {
      switch (method.getName())
      {
         case "createSerialPort":
            return Proxy.newProxyInstance(SerialPort.class.getClassLoader(), new Class<?>[] { SerialPort.class },
                  SerialReaderFactoryTest.HANDLER);
         case "getInputStream":
            return new Lines();
         case "getOutputStream":
            return OutputStream.nullOutputStream();
         default:
            // Other methods return their primitive type's zero value, because a proxy returning
            // null for an int or boolean method throws; reference types get null.
            return (method.getReturnType() == int.class) ? (Object) 0
                  : (method.getReturnType() == boolean.class) ? (Object) false : null;
      }
   };

   private static void setSerialPortManager(SerialPortManager manager) throws ReflectiveOperationException
   {
      // The manager is reached through the private static field serialPorts, so this name must
      // match the field in SerialPortFactory.
      final Field field = SerialPortFactory.class.getDeclaredField("serialPorts");
      field.setAccessible(true);
      field.set(null, manager);
   }

   @AfterEach
   void restore() throws ReflectiveOperationException
   {
      setSerialPortManager(null);
      DeviceManager.setInstance(null);
   }

   @Test
   void threeArgumentReaderDeliversSamples() throws Exception
   {
      DeviceManager.setInstance(new DeviceManagerMemory());
      setSerialPortManager((SerialPortManager) Proxy.newProxyInstance(SerialPortManager.class.getClassLoader(),
            new Class<?>[] { SerialPortManager.class }, HANDLER));

      try (SerialReader serialReader = SerialReaderFactory.createSerialReader("LINES", 0.05, null))
      {
         serialReader.setSerialProperties(SerialPropertiesUtils.createSerialProperties(1, "LINES", 9600, 1, 8, 1, 0, 0,
               false, 0, "", "", TranslatorAlgorithm.ASCII, 1));
         assertTrue(serialReader.start());
         // Until the reader has opened the port there is no queue, and null comes back at once.
         ITimeSample sample = null;
         for (long end = System.currentTimeMillis() + 5000; sample == null && System.currentTimeMillis() < end;)
            sample = serialReader.getNextSample(100, 0);
         assertNotNull(sample);
         assertEquals(123f, sample.getValue());
      }
   }
}

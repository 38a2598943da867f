package edu.valrotra.epo.jamaseis.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.valrotra.epo.jamaseis.common.ITimeSample;
import edu.valrotra.epo.jamaseis.io.SerialPort;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.io.SerialPortManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SerialReaderFactoryTest
{
   /** A port whose device sends the line "123" every 10 ms. */
   private static final class LinePort implements SerialPort
   {
      private boolean closed;

      @Override
      public void close()
      {
         closed = true;
      }

      @Override
      public void enableReceiveThreshold(int dataThreshold)
      {
      }

      @Override
      public int getBaudRate()
      {
         return 9600;
      }

      @Override
      public int getDataBits()
      {
         return 8;
      }

      @Override
      public int getFlowControlMode()
      {
         return 0;
      }

      @Override
      public InputStream getInputStream()
      {
         return new InputStream()
         {
            private final byte[] line = "123\n".getBytes();
            private int pos;

            @Override
            public int read() throws java.io.IOException
            {
               if (pos == line.length)
               {
                  pos = 0;
                  try
                  {
                     Thread.sleep(10);
                  }
                  catch (InterruptedException ex)
                  {
                     throw new java.io.InterruptedIOException();
                  }
               }
               return line[pos++];
            }

            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException
            {
               b[off] = (byte) read();
               return 1;
            }
         };
      }

      @Override
      public OutputStream getOutputStream()
      {
         return OutputStream.nullOutputStream();
      }

      @Override
      public int getParity()
      {
         return 0;
      }

      @Override
      public int getReceiveThreshold()
      {
         return 1;
      }

      @Override
      public int getStopBits()
      {
         return 1;
      }

      @Override
      public boolean isClosed()
      {
         return closed;
      }

      @Override
      public boolean isDTR()
      {
         return false;
      }

      @Override
      public void setDTR(boolean dtr)
      {
      }

      @Override
      public void setFlowControlMode(int flowControl)
      {
      }

      @Override
      public void setSerialPortParams(int baudrate, int databits, int stopbits, int parity)
      {
      }
   }

   private static void setSerialPortManager(SerialPortManager manager) throws ReflectiveOperationException
   {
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
      setSerialPortManager(new SerialPortManager()
      {
         @Override
         public SerialPort createSerialPort(String portName, Appendable message)
         {
            return new LinePort();
         }

         @Override
         public void getSerialPorts(List<String> serialPorts)
         {
         }

         @Override
         public String getVersion()
         {
            return "test";
         }

         @Override
         public void listPorts()
         {
         }
      });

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

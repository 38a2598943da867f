package edu.valrotra.epo.jamaseis.io;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port, whatever library opens it. Values use the RXTX numbering (gnu.io.SerialPort):
 * stop bits 1, 2 and 3 (1.5), parity 0 to 4 (none, odd, even, mark, space), and flow control 0
 * (none), 1 (RTS/CTS in), 2 (RTS/CTS out), 4 (XON/XOFF in) and 8 (XON/XOFF out), as in the
 * Stopbits, Parity and Flowcontrol enums of the device package.
 */
public interface SerialPort extends Closeable
{
   /**
    * Discards the input that is waiting.
    */
   default void clear() throws IOException
   {
      UtilFns.clear(getInputStream());
   }

   @Override
   void close() throws IOException;

   void enableReceiveThreshold(int dataThreshold);

   int getBaudRate();

   int getDataBits();

   int getFlowControlMode();

   InputStream getInputStream() throws IOException;

   OutputStream getOutputStream() throws IOException;

   int getParity();

   /**
    * @return the receive threshold, 0 when not enabled
    */
   int getReceiveThreshold();

   int getStopBits();

   boolean isClosed();

   boolean isDTR();

   void setDTR(boolean dtr);

   void setFlowControlMode(int flowControl);

   void setSerialPortParams(int baudrate, int databits, int stopbits, int parity);
}

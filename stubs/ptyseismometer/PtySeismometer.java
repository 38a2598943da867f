// Stand-in for a serial seismometer (hardware, not available here): writes the ASCII lines of an
// AS-1 style device, one whole number per line ending "\r\n", at the device's sample rate to one end
// of a pseudo-terminal pair made by socat, so the program reads them through its real serial path
// (jSerialComm or RXTX) on the other end. With --dataq it also answers the DATAQ probe ("info 0",
// "info 1") and streams only between "start" and "stop", as DATAQ devices do.
package ptyseismometer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Usage: PtySeismometer PATH [--rate HZ] [--zero N] [--amplitude N] [--period SECONDS] [--dataq MODEL]
 * <p>
 * PATH is the pty end that the program does not open (e.g. /tmp/ttyV0 of
 * {@code socat -d -d pty,raw,echo=0,link=/tmp/ttyV0 pty,raw,echo=0,link=/dev/ttyACM0}). The samples
 * are zero + amplitude * sin(2 pi t / period), rounded. The defaults fit the AS-1 device type: rate
 * 1/0.166 Hz, zero 2048, amplitude 40, period 20 s. MODEL is the text answered to "info 1",
 * the short name of a supported DATAQ device such as DI158.
 */
public final class PtySeismometer
{
   private final String path;
   private double rate = 1.0 / 0.166;
   private int zero = 2048;
   private double amplitude = 40.0;
   private double period = 20.0;
   /** The model answered to "info 1", or null when the DATAQ commands are not answered. */
   private String dataqModel;
   /** Streaming waits for "start" in DATAQ mode. */
   private volatile boolean streaming = true;

   private PtySeismometer(String[] args)
   {
      path = args[0];
      for (int i = 1; i + 1 < args.length; i += 2)
      {
         final String value = args[i + 1];
         switch (args[i])
         {
            case "--rate":
               rate = Double.parseDouble(value);
               break;
            case "--zero":
               zero = Integer.parseInt(value);
               break;
            case "--amplitude":
               amplitude = Double.parseDouble(value);
               break;
            case "--period":
               period = Double.parseDouble(value);
               break;
            case "--dataq":
               dataqModel = value;
               streaming = false;
               break;
            default:
               throw new IllegalArgumentException("unknown option: " + args[i]);
         }
      }
   }

   public static void main(String[] args) throws Exception
   {
      if (args.length == 0 || args.length % 2 == 0)
      {
         System.err.println("usage: PtySeismometer PATH [--rate HZ] [--zero N] [--amplitude N] "
            + "[--period SECONDS] [--dataq MODEL]");
         System.exit(2);
      }
      new PtySeismometer(args).run();
   }

   /**
    * Answers the commands that end with a carriage return or a line feed.
    */
   private void answerCommands(InputStream in, OutputStream out) throws IOException
   {
      final StringBuilder sb = new StringBuilder();
      int c;
      while ((c = in.read()) >= 0)
      {
         if (c != '\r' && c != '\n')
         {
            sb.append((char) c);
            continue;
         }
         final String command = sb.toString().trim();
         sb.setLength(0);
         if (command.equals("info 0"))
         {
            write(out, "info 0 DATAQ\r");
         }
         else if (command.equals("info 1"))
         {
            write(out, "info 1 " + dataqModel + "\r");
         }
         else if (command.equals("start"))
         {
            streaming = true;
         }
         else if (command.equals("stop"))
         {
            streaming = false;
         }
      }
   }

   private void run() throws Exception
   {
      final OutputStream out = new FileOutputStream(path);
      if (dataqModel != null)
      {
         final InputStream in = new FileInputStream(path);
         final Thread reader = new Thread(() ->
         {
            try
            {
               answerCommands(in, out);
            }
            catch (IOException ex)
            {
               System.err.println("command input ended: " + ex);
            }
         }, "commands");
         reader.setDaemon(true);
         reader.start();
      }

      System.err.printf("writing %.4f samples/s to %s%n", rate, path);
      final long intervalNanos = Math.round(1e9 / rate);
      long dueNanos = System.nanoTime();
      for (long index = 0;; index++)
      {
         // Each sample has its own due time, so the rate does not drift with the write time. A
         // write that stalled for over a second (nobody reading the pty) skips the missed samples
         // rather than sending them in a burst.
         dueNanos += intervalNanos;
         final long sleepNanos = dueNanos - System.nanoTime();
         if (sleepNanos > 0)
         {
            Thread.sleep(sleepNanos / 1000000L, (int) (sleepNanos % 1000000L));
         }
         else if (sleepNanos < -1000000000L)
         {
            dueNanos = System.nanoTime();
         }
         if (streaming)
         {
            final double seconds = index / rate;
            final long value = zero + Math.round(amplitude * Math.sin(2.0 * Math.PI * seconds / period));
            write(out, value + "\r\n");
         }
      }
   }

   private static synchronized void write(OutputStream out, String text) throws IOException
   {
      out.write(text.getBytes(StandardCharsets.US_ASCII));
      out.flush();
   }
}

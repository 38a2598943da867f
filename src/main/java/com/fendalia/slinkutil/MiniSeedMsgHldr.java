package com.fendalia.slinkutil;

import edu.valrotra.epo.jamaseis.common.TimeConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The MiniSeedMsgHldr class defines a miniSEED message holder. It contains
 * a miniSEED data message. It also contains information required to identify
 * the data in that message.
 *
 */
public class MiniSeedMsgHldr implements IMiniSeedMsg, TimeConstants {

   /**
    * Delta time in milliseconds between data samples (calculated by data sample rate).
    */
   private final double delta;

   /** End time (in milliseconds since the epoch). */
   private final long endTime;

   /** The miniSEED message data. */
   private final byte[] messageDataArray;

   /** Number of samples. */
   private final int numSamples;

   /** Network, Station, Channel, Location object. */
   private final IStaChaNetLoc staChaNetLoc;

   /** Start time (in milliseconds since the epoch). */
   private final long startTime;

   /**
    * A constructor for the MiniSeedMsgHldr object. Initializes the class
    * variables.
    * @param staChaNetLoc The IStaChaNetLoc object
    * @param paramsObj The configuration parameters (not used).
    * @param startTime Start time.
    * @param endTime End time.
    * @param delta Delta time in milliseconds that applies to
    * each data sample (calculated by data sample rate).
    * @param messageDataArray The miniSEED message data.
    * @param numSamples Number of data samples.
    * @throws IllegalArgumentException if an argument is invalid.
    */
   public MiniSeedMsgHldr(
      IStaChaNetLoc staChaNetLoc, IConfigParams paramsObj, long startTime,
      long endTime, double delta, byte[] messageDataArray, int numSamples)
      throws IllegalArgumentException {

      // Set class variables
      this.staChaNetLoc = staChaNetLoc;
      // startTime is stored as given, but getEndTime rejects a negative start. The constructor
      // therefore throws IllegalArgumentException for a negative start or for an end before the
      // start.
      this.startTime = startTime;
      this.endTime = SampleUtils.getEndTime(startTime, endTime);
      this.delta = delta;
      this.messageDataArray = messageDataArray;
      this.numSamples = numSamples;
   }

   /**
    * Gets the String value of the Channel Identifier (Id).
    * @return the String value of the Channel Identifier (Id).
    */
   public String getChannelIdStr() {
      return (staChaNetLoc.getChannelCode());
   }

   /** @return the delta */
   public double getDelta() {
      return delta;
   }

   /**
    * Gets the timestamp (gps time in milliseconds since the epoch) for the
    * first data sample.
    * @return the first time stamp
    */
   public long getFirstTimeStamp() {
      return (startTime);
   }

   /**
    * Gets the timestamp (gps time in milliseconds since the epoch) for the
    * last data sample.
    * @return the last time stamp
    */
   public final long getLastTimeStamp() {
      return (endTime);
   }

   /**
    * Gets the String value of the Location Identifier (Id).
    * @return String value of the Location Identifier (Id)
    */
   public String getLocationIdStr() {
      return (staChaNetLoc.getLocationCode());
   }

   /**
    * Gets the byte value array of the data message.
    * @return the messageDataArray
    */
   public byte[] getMessageDataArray() {
      // Returns the stored array itself, so changes made by a caller are seen by this holder and
      // by write().
      return messageDataArray;
   }

   /**
    * Gets the String value of the Network Identifier (Id).
    * @return the String value of the Network Identifier (Id).
    */
   public String getNetworkCodeStr() {
      return (staChaNetLoc.getNetworkCode());
   }

   /** @return the numSamples */
   public int getNumSamples() {
      return numSamples;
   }

   /**
    * Gets the {@link IStaChaNetLoc} object, uniquely identifies this miniSEED
    * message.
    * @return the {@link IStaChaNetLoc} object.
    */
   public IStaChaNetLoc getStaChaNetLoc() {
      return staChaNetLoc;
   }

   /**
    * Gets the String value of the Station Identifier (Id).
    * @return the String value of the Station Identifier (Id).
    */
   public String getStationIdStr() {
      return (staChaNetLoc.getStationCode());
   }

   /**
    * The method that returns the data message.
    * @param dataMsgBufObj not used.
    * @return array containing the message data
    * @throws IOException if an I/O error has occurred.
    */
   public byte[] readMessageDataArray(byte[] dataMsgBufObj) throws IOException {
      // The buffer argument is ignored; this is the same array that getMessageDataArray returns.
      return (messageDataArray);
   }

   /**
    * Returns a string with the identifier, first and last time stamps, the
    * number of samples and the number of message bytes.
    * @return string describing this miniSEED message.
    */
   @Override
   public String toString() {
      return (getStaChaNetLoc() + ", first=" + getFirstTimeStamp() + ", last="
         + getLastTimeStamp() + ", numSamples=" + getNumSamples()
         + ", numBytes=" + getMessageDataArray().length);
   }

   /**
    * Writes the MiniSeed Message data to a file.
    * @param file SEED file
    * @throws IOException if an I/O error has occurred.
    */
   public void write(File file) throws IOException {
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      File tmpFile = null;
      try {
         // The temp file goes in the target file's directory, named after the target file.
         // File.createTempFile throws IllegalArgumentException if the file name is shorter than
         // three characters.
         tmpFile = File.createTempFile(file.getName(), null,
            file.getAbsoluteFile().getParentFile());
         fos = new FileOutputStream(tmpFile);
         bos = new BufferedOutputStream(fos);
         write(bos);
         // The streams are closed before the length check so buffered bytes reach the file and
         // length() counts them. Nulling the references keeps the finally block from closing them
         // again.
         SLinkUtilFns.close(bos);
         bos = null;
         SLinkUtilFns.close(fos);
         fos = null;
         // a miniSEED record is 512 bytes long
         if (tmpFile.length() != 512L) {
            throw (new IOException(
               "miniSEED file is the wrong length( " + file.getName() + "): "
                  + tmpFile.length()));
         }
         // The target is replaced only after the length check passes. A failed rename throws, and
         // the finally block then deletes the temp file.
         if (!tmpFile.renameTo(file)) {
            throw (new IOException("could not rename file: " + file));
         }
      } finally {
         SLinkUtilFns.close(bos);
         SLinkUtilFns.close(fos);
         // After a successful rename the temp file no longer exists, so it is deleted only on a
         // failure path.
         if (tmpFile != null && tmpFile.exists()) {
            try {
               tmpFile.delete();
            } catch (Exception ex) {
               // ignored
            }
         }
      }
   }

   /**
    * Writes the MiniSeed Message data to a file.
    * @param os the OutputStream.
    * @throws IOException if an I/O error has occurred.
    */
   public void write(OutputStream os) throws IOException {
      // Flushes but does not close the stream; the caller owns it.
      os.write(messageDataArray);
      os.flush();
   }
}

package com.fendalia.slinkutil;

import com.fendalia.slinkutil.mseed.MiniSeedConstants;

import java.io.IOException;

/**
 * The IMiniSeedMsg interface defines the interface for classes that
 * contain miniSEED messages.
 *
 */
public interface IMiniSeedMsg extends MiniSeedConstants {

   /**
    * Gets the delta time in milliseconds that applies to each data sample
    * (calculated by data sample rate).
    * @return Delta time in milliseconds.
    */
   public double getDelta();

   /**
    * Gets the start timestamp (ms) for miniSEED data.
    * @return start timestamp (ms) for miniSEED data.
    */
   public long getFirstTimeStamp();

   /**
    * Gets the last timestamp (ms) for miniSEED data.
    * @return last timestamp (ms) for miniSEED data.
    */
   public long getLastTimeStamp();

   /**
    * Gets the byte value array of the data message.
    * @return byte array of the message data.
    * @throws IOException if an I/O error has occurred.
    */
   public byte[] getMessageDataArray() throws IOException;

   /**
    * Gets the number of samples for miniSEED data.
    * @return number of samples for miniSEED data.
    */
   public int getNumSamples();

   /**
    * Gets the {@link IStaChaNetLoc} object.
    * @return the {@link IStaChaNetLoc} object.
    */
   public IStaChaNetLoc getStaChaNetLoc();
}

package com.fendalia.slinkutil;

/**
 * This interface defines the methods used to get data information for a
 * miniSEED message.
 *
 */
public interface IDataInfo {

   /**
    * Gets the time stamp of the first data sample.
    * @return the time stamp of the first data sample.
    */
   public long getFirstTimeStamp();

   /**
    * Gets the time stamp of the last data sample.
    * @return the time stamp of the last data sample.
    */
   public long getLastTimeStamp();

   /**
    * Gets the number of data samples.
    * @return the number of data samples.
    */
   public int getNumSamples();

   /**
    * Gets the data samples.
    * @return the data samples.
    */
   public ISamples getSamples();
}

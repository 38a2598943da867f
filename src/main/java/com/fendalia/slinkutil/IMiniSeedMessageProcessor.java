package com.fendalia.slinkutil;

/**
 * This interface defines the methods used to process miniSEED messages.
 *
 */
public interface IMiniSeedMessageProcessor {

   /**
    * Process miniSEED messages.
    * @param mseedMsg the miniSEED message
    */
   public void processMiniSeedMessage(IMiniSeedMsg mseedMsg);
}

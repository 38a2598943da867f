package com.fendalia.slinkutil;

import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;

import java.util.Iterator;

/**
 * The IMessageManager interface defines the interface for classes that
 * manage data messages.
 *
 */
public interface IMessageManager {

   /**
    * Get all messages that came after the given end time.
    * @param endTime the end time.
    * @return all messages that came after the given end time.
    */
   public Iterator<IDataMessage> getAllSince(long endTime);

   /**
    * Get the last timestamp.
    * @return last timestamp.
    */
   public long getLastTimeStamp();

   /**
    * Process message.
    * @param dataInfo the data information.
    */
   public void processMessage(IDataInfo dataInfo);
}

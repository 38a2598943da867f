package com.fendalia.slinkutil;

/**
 * This interface defines the methods used to log user messages at several levels.
 *
 */
public interface ILogger
{
   /**
    * @return true if verbosity level 1 (additional information) is enabled.
    */
   public boolean isDebugLevel1();

   /**
    * @return true if verbosity level 2 is enabled.
    */
   public boolean isDebugLevel2();

   /**
    * @return true if verbosity level 3 is enabled.
    */
   public boolean isDebugLevel3();

   /**
    * @return true if verbosity level 4 (the most detail) is enabled.
    */
   public boolean isDebugLevel4();

   /**
    * Logs a debug message.
    * @param msgStr the message.
    */
   public void usrMsgDebug(String msgStr);

   /**
    * Logs an error message.
    * @param msgStr the message.
    * @param t the cause or null if none.
    */
   public void usrMsgError(String msgStr, Throwable t);

   /**
    * Logs an information message.
    * @param msgStr the message.
    */
   public void usrMsgInfo(String msgStr);

   /**
    * Logs a message to the log.
    * @param msgStr the message.
    */
   public void usrMsgLog(String msgStr);

   /**
    * Logs a warning message.
    * @param msgStr the message.
    * @param t the cause or null if none.
    */
   public void usrMsgWarning(String msgStr, Throwable t);

   /**
    * Logs a warning message.
    * @param msgStr the message.
    */
   public void usrMsgWarning(String msgStr);
}

package com.fendalia.slinkutil;

import edu.valrotra.epo.jamaseis.miniseed.MiniSeedLogger;

/**
 * Static access to the miniSEED logger for the slinkutil classes.
 *
 */
public class LogMgr
{
   /** The logger that receives the messages. */
   private static final ILogger logger = MiniSeedLogger.getLogger();

   /**
    * @return true if verbosity level 4 (the most detail) is enabled.
    */
   public static boolean isDebugLevel4()
   {
      return logger.isDebugLevel4();
   }

   /**
    * Logs a debug message.
    * @param msgStr the message.
    */
   public static void usrMsgDebug(String msgStr)
   {
      logger.usrMsgDebug(msgStr);
   }

   /**
    * Logs a warning message.
    * @param msgStr the message.
    * @param t the cause or null if none.
    */
   public static void usrMsgWarning(String msgStr, Throwable t)
   {
      logger.usrMsgWarning(msgStr, t);
   }

   /**
    * A private constructor; this class only has static methods.
    */
   private LogMgr()
   {
   }
}

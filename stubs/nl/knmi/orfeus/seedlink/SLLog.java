// Stand-in replacement for the nl.knmi.orfeus.seedlink SeedLink client library (not available from a registry): only the members this project calls.
package nl.knmi.orfeus.seedlink;

/**
 * Log sink of the SeedLink client. Subclasses route the messages elsewhere; this one prints them,
 * errors to standard error and the rest to standard output.
 */
public class SLLog
{
   /** Put in front of every message. */
   protected String logPrefix = "";

   public SLLog()
   {
   }

   /**
    * @param isError true for an error message
    * @param verbosity 0 for information, higher for more detail
    * @param message the text
    */
   public void log(boolean isError, int verbosity, String message)
   {
      if (isError)
      {
         System.err.println(logPrefix + message);
      }
      else if (verbosity <= 0)
      {
         System.out.println(logPrefix + message);
      }
   }
}

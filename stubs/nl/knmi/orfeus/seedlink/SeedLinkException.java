// Stand-in replacement for the nl.knmi.orfeus.seedlink SeedLink client library (not available from a registry): only the members this project calls.
package nl.knmi.orfeus.seedlink;

/**
 * A failure of the SeedLink connection or protocol.
 */
public class SeedLinkException extends Exception
{
   private static final long serialVersionUID = 1L;

   public SeedLinkException(String message)
   {
      super(message);
   }
}

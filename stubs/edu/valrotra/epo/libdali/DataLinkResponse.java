// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

/**
 * The outcome of a DataLink exchange: the server's "OK" or "ERROR" (or a local failure).
 */
public class DataLinkResponse
{
   private final boolean error;

   public DataLinkResponse(boolean error)
   {
      this.error = error;
   }

   public boolean isError()
   {
      return error;
   }
}

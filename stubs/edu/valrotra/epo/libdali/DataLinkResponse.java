// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

/**
 * The outcome of a DataLink exchange: the server's "OK" or "ERROR" (or a local failure), the
 * value the server gave and its message.
 */
public class DataLinkResponse
{
   private final boolean error;

   private final String message;

   private final long value;

   public DataLinkResponse(boolean error, long value, String message)
   {
      this.error = error;
      this.value = value;
      this.message = message;
   }

   public String getMessage()
   {
      return message;
   }

   public long getValue()
   {
      return value;
   }

   public boolean isError()
   {
      return error;
   }
}

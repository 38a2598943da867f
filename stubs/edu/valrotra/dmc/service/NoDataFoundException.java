// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.service;

/**
 * Thrown when a web service answers that it has no data for a query (HTTP 204 or 404).
 */
public class NoDataFoundException extends Exception
{
   private static final long serialVersionUID = 1L;

   public NoDataFoundException(final String message)
   {
      super(message);
   }
}

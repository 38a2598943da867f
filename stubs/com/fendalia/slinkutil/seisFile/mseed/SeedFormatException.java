// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

/**
 * Thrown when bytes are not a miniSEED record, or a record cannot be formed.
 */
public class SeedFormatException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * @param message the detail message
    */
   public SeedFormatException(String message)
   {
      super(message);
   }
}

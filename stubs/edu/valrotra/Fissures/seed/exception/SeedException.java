// Stand-in replacement for the Fissures SEED object library (not available from a registry): only the members this project calls.
package edu.valrotra.Fissures.seed.exception;

/**
 * Thrown when SEED data cannot be read.
 */
public class SeedException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * @param message the detail message
    */
   public SeedException(String message)
   {
      super(message);
   }
}

package edu.valrotra.epo.jamaseis.common;

/**
 * Thrown when a range is not valid.
 */
public class RangeException extends Exception
{
   private static final long serialVersionUID = 1L;

   public RangeException(String message)
   {
      super(message);
   }
}

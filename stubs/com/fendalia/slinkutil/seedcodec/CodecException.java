// Stand-in replacement for the seedCodec library (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seedcodec;

/**
 * Thrown when encoded data cannot be decoded.
 */
public class CodecException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * @param message the detail message
    */
   public CodecException(String message)
   {
      super(message);
   }
}

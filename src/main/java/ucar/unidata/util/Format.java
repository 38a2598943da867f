package ucar.unidata.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Number formatting.
 */
public final class Format
{
   /**
    * Formats a value with the given number of significant digits, without trailing zeros or an
    * exponent, e.g. d(45.12345, 4) gives "45.12".
    *
    * @param d the value
    * @param sigDigits the number of significant digits
    * @return the text
    */
   public static String d(double d, int sigDigits)
   {
      if (Double.isNaN(d) || Double.isInfinite(d))
      {
         return Double.toString(d);
      }
      return new BigDecimal(d).round(new MathContext(sigDigits)).stripTrailingZeros().toPlainString();
   }

   private Format()
   {
   }
}

package edu.valrotra.epo.jamaseis.property;

/**
 * <code>IntegerPropertyValue</code> represents an integer value to be set
 * via a <code>Properties</code> file or similar key-value mechanism.
 */
public class IntegerPropertyValue extends AbstractPropertyValue
{
   private final int defaultValue;

   private int value;

   /**
    * Creates a <code>IntegerPropertyValue</code> object with the
    * specified default and integer value. No conversion from string to int
    * is performed.
    *
    * @param key the name of the property
    * @param defaultValue the value of the property if it is not explicitly set
    */
   public IntegerPropertyValue(String key, int defaultValue)
   {
      super(key);
      this.defaultValue = defaultValue;
      // The value starts at the default until setValue or revert changes it.
      this.value = defaultValue;
   }

   @Override
   public int intValue()
   {
      return value;
   }

   @Override
   public void revert()
   {
      value = defaultValue;
   }

   @Override
   public void setValue(String s) throws IllegalArgumentException
   {
      // Only the int range parses. "2147483648", "" or "1.5" throw NumberFormatException.
      value = Integer.parseInt(s);
   }

   @Override
   public String stringValue()
   {
      return Integer.toString(value);
   }
}

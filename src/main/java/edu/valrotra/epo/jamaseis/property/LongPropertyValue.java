package edu.valrotra.epo.jamaseis.property;

/**
 * <code>LongPropertyValue</code> represents a long value to be set
 * via a <code>Properties</code> file or similar key-value mechanism.
 */
public class LongPropertyValue extends AbstractPropertyValue
{
   private final long defaultValue;

   private long value;

   /**
    * Creates a <code>LongPropertyValue</code> object with the
    * specified default and long value. No conversion from string to long
    * is performed.
    *
    * @param key the name of the property
    * @param defaultValue the value of the property if it is not explicitly set
    */
   public LongPropertyValue(String key, long defaultValue)
   {
      super(key);
      this.defaultValue = defaultValue;
      // The value starts at the default until setValue or revert changes it.
      this.value = defaultValue;
   }

   @Override
   public long longValue()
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
      // Only the long range parses. A trailing "L", "" or "1.5" throw NumberFormatException.
      value = Long.parseLong(s);
   }

   @Override
   public String stringValue()
   {
      return Long.toString(value);
   }
}

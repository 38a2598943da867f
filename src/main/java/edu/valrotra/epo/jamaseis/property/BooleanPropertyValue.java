package edu.valrotra.epo.jamaseis.property;

/**
 * <code>BooleanPropertyValue</code> represents a boolean value to be set
 * via a <code>Properties</code> file or similar key-value mechanism.
 */
public class BooleanPropertyValue extends AbstractPropertyValue
{
   private final boolean defaultValue;

   private boolean value;

   /**
    * Creates a <code>BooleanPropertyValue</code> object with the
    * specified default and boolean value. No conversion from string to boolean
    * is performed.
    *
    * @param key the name of the property
    * @param defaultValue the value of the property if it is not explicitly set
    */
   public BooleanPropertyValue(String key, boolean defaultValue)
   {
      super(key);
      this.defaultValue = defaultValue;
      // The value starts at the default until setValue or revert changes it.
      this.value = defaultValue;
   }

   @Override
   public boolean booleanValue()
   {
      return value;
   }

   @Override
   public void revert()
   {
      value = defaultValue;
   }

   @Override
   public void setValue(String s)
   {
      // This never throws. Anything other than "true" (any case), including an empty text, sets
      // false.
      value = Boolean.parseBoolean(s);
   }

   @Override
   public String stringValue()
   {
      return Boolean.toString(value);
   }
}

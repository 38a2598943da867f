package edu.valrotra.epo.jamaseis.property;

/**
 * <code>FloatPropertyValue</code> represents a float value to be set
 * via a <code>Properties</code> file or similar key-value mechanism.
 */
public class FloatPropertyValue extends AbstractPropertyValue
{
   private final float defaultValue;

   private float value;

   /**
    * Creates a <code>FloatPropertyValue</code> object with the
    * specified default and float value. No conversion from string to float
    * is performed.
    *
    * @param key the name of the property
    * @param defaultValue the value of the property if it is not explicitly set
    */
   public FloatPropertyValue(String key, float defaultValue)
   {
      super(key);
      this.defaultValue = defaultValue;
      // The value starts at the default until setValue or revert changes it.
      this.value = defaultValue;
   }

   @Override
   public float floatValue()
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
      // Surrounding blanks are ignored and "NaN" or "1e3" are accepted. An empty or malformed text
      // throws NumberFormatException.
      value = Float.parseFloat(s);
   }

   @Override
   public String stringValue()
   {
      return Float.toString(value);
   }
}

package edu.valrotra.epo.jamaseis.property;

/**
 * <code>StringPropertyValue</code> represents a string value to be set
 * via a <code>Properties</code> file or similar key-value mechanism.
 */
public class StringPropertyValue extends AbstractPropertyValue
{
   private final String defaultValue;

   private String value;

   /**
    * Creates a <code>StringPropertyValue</code> object with the
    * specified default string value.
    *
    * @param key the name of the property
    * @param defaultValue the value of the property if it is not explicitly set
    */
   public StringPropertyValue(String key, String defaultValue)
   {
      super(key);
      this.defaultValue = defaultValue;
      this.value = defaultValue;
   }

   @Override
   public void revert()
   {
      value = defaultValue;
   }

   @Override
   public void setValue(String s)
   {
      // Stored as given. A key-only line sets an empty string.
      value = s;
   }

   @Override
   public String stringValue()
   {
      // This is null if the default was null; toString then shows "key=null".
      return value;
   }
}

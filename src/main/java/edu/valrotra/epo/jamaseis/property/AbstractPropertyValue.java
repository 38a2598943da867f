package edu.valrotra.epo.jamaseis.property;

/**
 * <code>AbstractPropertyValue</code> implements operations common across all type of
 * {@link PropertyValue} objects.
 */
public abstract class AbstractPropertyValue implements PropertyValue
{
   private final String key;

   /**
    * Creates an <code>AbstractPropertyValue</code> object with the
    * specified {@link #key()}.
    *
    * @param key the name of the property
    */
   public AbstractPropertyValue(String key)
   {
      this.key = key;
   }

   @Override
   public boolean booleanValue()
   {
      // Each subclass overrides only the accessor for its own type. The key is the exception
      // message, so the failing property can be identified.
      throw new UnsupportedOperationException(key);
   }

   @Override
   public byte byteValue()
   {
      throw new UnsupportedOperationException(key);
   }

   @Override
   public float floatValue()
   {
      throw new UnsupportedOperationException(key);
   }

   @Override
   public int intValue()
   {
      throw new UnsupportedOperationException(key);
   }

   @Override
   public String key()
   {
      return key;
   }

   @Override
   public long longValue()
   {
      throw new UnsupportedOperationException(key);
   }

   @Override
   public String toString()
   {
      // For example, key "rate" holding 20 prints "rate=20".
      return key + "=" + stringValue();
   }
}

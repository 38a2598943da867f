package edu.valrotra.epo.jamaseis.property;

/**
 * <code>BytePropertyValue</code> represents a byte value to be set
 * via a <code>Properties</code> file or similar key-value mechanism.
 */
public class BytePropertyValue extends AbstractPropertyValue
{
   private final byte defaultValue;

   private byte value;

   /**
    * Creates a <code>BytePropertyValue</code> object with the
    * specified default and byte value. No conversion from string to byte
    * is performed.
    *
    * @param key the name of the property
    * @param defaultValue the value of the property if it is not explicitly set
    */
   public BytePropertyValue(String key, byte defaultValue)
   {
      super(key);
      this.defaultValue = defaultValue;
      // The value starts at the default until setValue or revert changes it.
      this.value = defaultValue;
   }

   @Override
   public byte byteValue()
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
      // Only -128..127 parses. "128", "" or "0x10" throw NumberFormatException, which is an
      // IllegalArgumentException.
      value = Byte.parseByte(s);
   }

   @Override
   public String stringValue()
   {
      return Byte.toString(value);
   }
}

package edu.valrotra.epo.jamaseis.property;

/**
 * <code>PropertyValue</code> represents a property value often associated with a
 * Java configuration file or similar key-value mechanism.
 *
 * <p>This package provides an interface type safe property value. Each type of
 * property value ({@link String}, {@code boolean}, {@code int}, etc.) is implements
 * this interface.</p>
 */
public interface PropertyValue
{
   /**
    * The simple name of the this property
    */
   public String key();

   /**
    * The boolean value of this property if it implements this type.
    * @throws UnsupportedOperationException if not supported (by default)
    */
   public boolean booleanValue();

   /**
    * The byte value of this property if it implements this type.
    * @throws UnsupportedOperationException if not supported (by default)
    */
   public byte byteValue();

   /**
    * The float value of this property if it implements this type.
    * @throws UnsupportedOperationException if not supported (by default)
    */
   public float floatValue();

   /**
    * The int value of this property if it implements this type.
    * @throws UnsupportedOperationException if not supported (by default)
    * @see #longValue()
    */
   public int intValue();

   /**
    * The long value of this property if it implements this type.
    * @throws UnsupportedOperationException if not supported (by default)
    * @see #intValue()
    */
   public long longValue();

   /**
    * The string value of this property.
    */
   public String stringValue();

   /**
    * Parses the argument string and sets the internal value of this object.
    * @throws IllegalArgumentException if the string cannot be parsed into an
    *    appropriate value for this object.
    */
   public void setValue(String value) throws IllegalArgumentException;

   /**
    * Reverts the internal value of this object to the default as specified
    * in this object.
    */
   public void revert();
}

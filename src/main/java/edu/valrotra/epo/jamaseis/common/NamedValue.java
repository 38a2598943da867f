/*
 * Holds a name and a current value, and keeps the constructor's value as the default, so
 * isDefaultValue can tell whether the value was changed.
 */
package edu.valrotra.epo.jamaseis.common;

/**
 * A name with a value; the value given to the constructor is also the default value.
 */
public class NamedValue implements INamedValue, Cloneable
{
   private final Object defaultValue;

   private final String name;

   private Object value;

   public NamedValue(String name, Object value)
   {
      this.name = name;
      this.defaultValue = value;
      this.value = value;
   }

   /**
    * A shallow copy: the copy shares the name, default and value objects with the original.
    */
   @Override
   public Object clone()
   {
      try
      {
         return super.clone();
      }
      catch (CloneNotSupportedException ex)
      {
         throw new InternalError(ex);
      }
   }

   @Override
   public Object getDefaultValue()
   {
      return defaultValue;
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public Object getValue()
   {
      return value;
   }

   @Override
   public boolean isDefaultValue()
   {
      // Compares the current value with the constructor's value through UtilFns.equals.
      return UtilFns.equals(value, defaultValue);
   }

   @Override
   public boolean setValue(Object value)
   {
      this.value = value;
      return true;
   }

   @Override
   public boolean setValueString(String value)
   {
      // The string is stored as the value without parsing, and the call always returns true.
      return setValue(value);
   }

   @Override
   public String stringValue()
   {
      // Joins the name and the current value with sepCh.
      return name + sepCh + value;
   }
}

package edu.valrotra.epo.jamaseis.preference;

import java.util.Objects;
import java.util.prefs.Preferences;

/**
 * A typed preference: a key and a default value. It holds no value itself; every call reads or
 * writes the Preferences node it is given. Values are stored as text, in the same form the typed
 * Preferences methods (putInt, putBoolean, ...) use.
 *
 * @param <T> the type of the value.
 */
public abstract class PreferenceValue<T>
{
   private T defaultValue;

   private final String key;

   protected PreferenceValue(String key, T def)
   {
      this.key = key;
      this.defaultValue = def;
   }

   public T getDefaultValue()
   {
      return defaultValue;
   }

   public String getKey()
   {
      return key;
   }

   /**
    * @return the stored value, or the default value when the key is missing or its text cannot be
    *         parsed.
    */
   public T getValue(Preferences prefs)
   {
      return getValue(prefs, defaultValue);
   }

   /**
    * @param def the value returned when the key is missing or its text cannot be parsed (may be
    *           null, so an unset key can be told apart from one holding the default).
    */
   public T getValue(Preferences prefs, T def)
   {
      final String text = prefs.get(key, null);
      if (text == null)
      {
         return def;
      }
      try
      {
         return parse(text);
      }
      catch (RuntimeException ex)
      {
         return def;
      }
   }

   /**
    * @return the stored text, or def when the key is missing.
    */
   public String getValueAsText(Preferences prefs, String def)
   {
      return prefs.get(key, def);
   }

   /**
    * @return true when the key is missing or holds the default value.
    */
   public boolean isDefaultValue(Preferences prefs)
   {
      final T value = getValue(prefs, null);
      return value == null || Objects.equals(value, defaultValue);
   }

   /**
    * Parses stored text.
    *
    * @throws RuntimeException if the text is not a valid value.
    */
   protected abstract T parse(String text);

   /**
    * Removes the key, so the value reads as the default again.
    */
   public void reset(Preferences prefs)
   {
      prefs.remove(key);
   }

   /**
    * Changes the default of this (shared) preference; nothing is stored.
    */
   public void setDefaultValue(T def)
   {
      this.defaultValue = def;
   }

   /**
    * Stores the value; null removes the key.
    */
   public void setValue(Preferences prefs, T value)
   {
      if (value == null)
      {
         prefs.remove(key);
      }
      else
      {
         prefs.put(key, toText(value));
      }
   }

   /**
    * Stores the value given as text, which must parse as a value of this type.
    *
    * @throws RuntimeException if the text is not a valid value.
    */
   public void setValueAsText(Preferences prefs, String text)
   {
      setValue(prefs, parse(text));
   }

   /**
    * @return the text stored for the value.
    */
   protected String toText(T value)
   {
      return value.toString();
   }
}

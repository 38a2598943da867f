package edu.valrotra.epo.jamaseis.preference;

/**
 * A Boolean preference, stored as "true" or "false" (as Preferences.putBoolean does).
 */
public class PreferenceBoolean extends PreferenceValue<Boolean>
{
   public PreferenceBoolean(String key, boolean def)
   {
      super(key, def);
   }

   /**
    * Like Preferences.getBoolean, only "true" and "false" (ignoring case) are values.
    */
   @Override
   protected Boolean parse(String text)
   {
      if ("true".equalsIgnoreCase(text))
      {
         return Boolean.TRUE;
      }
      if ("false".equalsIgnoreCase(text))
      {
         return Boolean.FALSE;
      }
      throw new IllegalArgumentException("not a boolean (" + text + ")");
   }
}

package edu.valrotra.epo.jamaseis.preference;

/**
 * A Long preference, stored as its decimal text (as Preferences.putLong does).
 */
public class PreferenceLong extends PreferenceValue<Long>
{
   public PreferenceLong(String key, long def)
   {
      super(key, def);
   }

   @Override
   protected Long parse(String text)
   {
      return Long.valueOf(text.trim());
   }
}

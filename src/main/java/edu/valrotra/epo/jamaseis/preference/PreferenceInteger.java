package edu.valrotra.epo.jamaseis.preference;

/**
 * An Integer preference, stored as its decimal text (as Preferences.putInt does).
 */
public class PreferenceInteger extends PreferenceValue<Integer>
{
   public PreferenceInteger(String key, int def)
   {
      super(key, def);
   }

   @Override
   protected Integer parse(String text)
   {
      return Integer.valueOf(text.trim());
   }
}

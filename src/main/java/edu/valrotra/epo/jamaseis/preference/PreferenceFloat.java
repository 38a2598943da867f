package edu.valrotra.epo.jamaseis.preference;

/**
 * A Float preference, stored as its decimal text (as Preferences.putFloat does).
 */
public class PreferenceFloat extends PreferenceValue<Float>
{
   public PreferenceFloat(String key, float def)
   {
      super(key, def);
   }

   @Override
   protected Float parse(String text)
   {
      return Float.valueOf(text);
   }
}

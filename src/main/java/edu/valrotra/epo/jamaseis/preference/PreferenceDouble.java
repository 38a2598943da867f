package edu.valrotra.epo.jamaseis.preference;

/**
 * A Double preference, stored as its decimal text (as Preferences.putDouble does).
 */
public class PreferenceDouble extends PreferenceValue<Double>
{
   public PreferenceDouble(String key, double def)
   {
      super(key, def);
   }

   @Override
   protected Double parse(String text)
   {
      return Double.valueOf(text);
   }
}

package edu.valrotra.epo.jamaseis.preference;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.awt.Color;

/**
 * A Color preference, stored as UtilFns.colorToPropertyString text (the ARGB value in hex, so
 * alpha is kept).
 */
public class PreferenceColor extends PreferenceValue<Color>
{
   public PreferenceColor(String key, Color def)
   {
      super(key, def);
   }

   /**
    * Long.decode reads the "0x" (or "#") hex form; the cast keeps the 32 ARGB bits.
    */
   @Override
   protected Color parse(String text)
   {
      return new Color((int) Long.decode(text.trim()).longValue(), true);
   }

   @Override
   protected String toText(Color value)
   {
      return UtilFns.colorToPropertyString(value);
   }
}

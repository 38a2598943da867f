package edu.valrotra.epo.jamaseis.preference;

/**
 * A String preference. The default may be null.
 */
public class PreferenceString extends PreferenceValue<String>
{
   private final boolean trim;

   public PreferenceString(String key, String def)
   {
      this(key, def, false);
   }

   /**
    * @param trim whether the text is trimmed when stored (false keeps it as given, e.g. for a
    *           password).
    */
   public PreferenceString(String key, String def, boolean trim)
   {
      super(key, def);
      this.trim = trim;
   }

   @Override
   protected String parse(String text)
   {
      return text;
   }

   @Override
   protected String toText(String value)
   {
      return trim ? value.trim() : value;
   }
}

// Stand-in replacement for OpenMap com.bbn.openmap (not available from a registry): only the members this project calls.
package com.bbn.openmap.util;

/**
 * Helpers for scoped property keys ("prefix.key").
 */
public class PropUtils
{
   /**
    * @return the prefix followed by a dot, or an empty string for no prefix
    */
   public static String getScopedPropertyPrefix(String prefix)
   {
      if (prefix == null || prefix.isEmpty())
      {
         return "";
      }
      return prefix + ".";
   }
}

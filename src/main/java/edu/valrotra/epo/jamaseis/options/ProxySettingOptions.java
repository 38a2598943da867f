package edu.valrotra.epo.jamaseis.options;

import edu.valrotra.epo.jamaseis.proxy.ProxySetting;
import edu.valrotra.epo.jamaseis.proxy.ProxySettings;

import java.util.prefs.Preferences;

/**
 * The stored proxy settings, kept in the "proxy" child node of the program's preferences under
 * each setting's first system property key, and applied to the JVM system properties.
 */
public final class ProxySettingOptions
{
   /**
    * Name of the child node of the program's preferences that holds the proxy settings.
    */
   private static final String NODE_NAME = "proxy";

   /**
    * @return the single instance; the first call loads the stored settings and applies them.
    */
   public static ProxySettingOptions getInstance()
   {
      return ProxySettingOptionsHolder.theInstance;
   }

   /**
    * Applies every stored setting to the system properties; the keys of a setting with no stored
    * value are cleared.
    */
   public static void setSystemProperties()
   {
      final ProxySettingOptions options = getInstance();
      for (ProxySetting proxySetting : ProxySettings.getProxySettings())
      {
         final String value = options.get(proxySetting);
         if (value != null)
         {
            proxySetting.setSystemProperty(value);
         }
         else
         {
            for (String key : proxySetting.getKeys())
            {
               System.clearProperty(key);
            }
         }
      }
   }

   private final Preferences prefs;

   /**
    * Applies the stored settings only; system properties given on the command line for settings
    * with no stored value are kept.
    */
   private ProxySettingOptions()
   {
      prefs = JamaseisPreferences.getPreferences().node(NODE_NAME);
      for (ProxySetting proxySetting : ProxySettings.getProxySettings())
      {
         final String value = get(proxySetting);
         if (value != null)
         {
            proxySetting.setSystemProperty(value);
         }
      }
   }

   /**
    * @return the stored value, or null when the setting is unset.
    */
   public String get(ProxySetting proxySetting)
   {
      return prefs.get(proxySetting.getKey(), null);
   }

   /**
    * Stores the value; null unsets the setting. The system properties change only through
    * setSystemProperties.
    */
   public void put(ProxySetting proxySetting, String value)
   {
      if (value == null)
      {
         prefs.remove(proxySetting.getKey());
      }
      else
      {
         prefs.put(proxySetting.getKey(), value);
      }
   }

   /**
    * The instance is built on the first getInstance call.
    */
   private static class ProxySettingOptionsHolder
   {
      private static final ProxySettingOptions theInstance = new ProxySettingOptions();
   }
}

/*
 * Checks that ProxySettingOptions.setSystemProperties splits a stored "host:port" SOCKS address
 * into the JVM-wide socksProxyHost and socksProxyPort properties and clears both once the stored
 * value is null. The previously stored value is read first and put back in the finally block,
 * together with a fresh call to setSystemProperties, because both the options singleton and the
 * system properties outlive this test.
 */
package edu.valrotra.epo.jamaseis.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import edu.valrotra.epo.jamaseis.proxy.ProxySetting;
import edu.valrotra.epo.jamaseis.proxy.ProxySettings;

import org.junit.jupiter.api.Test;

class ProxySettingOptionsTest
{
   @Test
   void storedAddressIsAppliedAndAnUnsetOneIsCleared()
   {
      final ProxySettingOptions options = ProxySettingOptions.getInstance();
      final ProxySetting socks = ProxySettings.SOCKS_PROXY_SETTINGS[0];
      final String saved = options.get(socks);
      try
      {
         options.put(socks, "localhost:1080");
         ProxySettingOptions.setSystemProperties();
         assertEquals("localhost", System.getProperty("socksProxyHost"));
         assertEquals("1080", System.getProperty("socksProxyPort"));

         // Putting null removes the entry instead of storing text, as the next assertion shows,
         // and that is what lets setSystemProperties clear both properties.
         options.put(socks, null);
         assertNull(options.get(socks));
         ProxySettingOptions.setSystemProperties();
         assertNull(System.getProperty("socksProxyHost"));
         assertNull(System.getProperty("socksProxyPort"));
      }
      finally
      {
         options.put(socks, saved);
         ProxySettingOptions.setSystemProperties();
      }
   }
}

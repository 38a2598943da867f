package edu.valrotra.epo.jamaseis.options;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * Options read from a properties file. The network options use the same keys and defaults as the
 * program's preferences (JamaseisOptions): serveraddress, seedlinkaddress, timeout (ms),
 * reconnectTime (ms) and logNetwork.
 */
public class OptionsManager implements Options
{
   private static final Logger logger = JamaseisLog.getLogger(OptionsManager.class);

   private final Properties props = new Properties();

   /**
    * Loads the file. A file that cannot be read is logged and leaves every option at its default.
    *
    * @param file the properties file.
    */
   public OptionsManager(File file)
   {
      try (InputStream inStream = new FileInputStream(file))
      {
         props.load(inStream);
      }
      catch (Exception ex)
      {
         logger.warn("could not read options file ({}): {}", file, ex.toString());
      }
   }

   /**
    * @return the value of the key; a missing or empty key reads as 0.
    * @throws NumberFormatException if the value is not a number.
    */
   protected double getDouble(String key)
   {
      return Double.parseDouble(getString(key, "0"));
   }

   /**
    * @return the value of the key; a missing or empty key reads as 0.
    * @throws NumberFormatException if the value is not a number.
    */
   protected float getFloat(String key)
   {
      return Float.parseFloat(getString(key, "0"));
   }

   @Override
   public int getReconnectTime()
   {
      return Integer.parseInt(getString("reconnectTime", "15000"));
   }

   @Override
   public AddressInfo getSeedLinkAddress()
   {
      return SeedLinkClient.getSeedLinkAddress(getString("seedlinkaddress", SEEDLINKADDRESSDEFAULT.getText()), 18000);
   }

   @Override
   public AddressInfo getServerAddress()
   {
      return JamaseisOptions.getServerAddress(getString("serveraddress",
            JamaseisOptions.SERVERADDRESSDEFAULT.getText()));
   }

   /**
    * @return the trimmed value of the key, or def when the key is missing or empty.
    */
   protected String getString(String key, String def)
   {
      final String s = props.getProperty(key);
      if (s == null || s.trim().isEmpty())
      {
         return def;
      }
      return s.trim();
   }

   @Override
   public int getTimeout()
   {
      return Integer.parseInt(getString("timeout", "60000"));
   }

   @Override
   public boolean isLogNetwork()
   {
      return Boolean.parseBoolean(getString("logNetwork", "false"));
   }
}

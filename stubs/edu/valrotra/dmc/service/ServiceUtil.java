// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.service;

/**
 * Hands out web-service clients. Each call returns a new client with the default base URL, so a base URL set on
 * one does not change the others.
 */
public class ServiceUtil
{
   private static final ServiceUtil INSTANCE = new ServiceUtil();

   private String appName;

   public static ServiceUtil getInstance()
   {
      return INSTANCE;
   }

   /**
    * @param appName the name the clients send as the HTTP User-Agent
    */
   public void setAppName(final String appName)
   {
      this.appName = appName;
   }

   public StationService getStationService()
   {
      final StationService service = new StationService();
      service.setAppName(appName);
      return service;
   }

   public WaveformService getWaveformService()
   {
      final WaveformService service = new WaveformService();
      service.setAppName(appName);
      return service;
   }
}

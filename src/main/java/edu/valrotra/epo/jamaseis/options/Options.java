package edu.valrotra.epo.jamaseis.options;

import edu.valrotra.epo.jamaseis.common.AddressInfo;

/**
 * The network options a connection needs: where the jAmaSeis server and the SeedLink server are,
 * the timeouts, and whether the network protocol is logged.
 */
public interface Options
{
   /**
    * The SeedLink server used when none is configured (the standard SeedLink port 18000).
    */
   public static final AddressInfo SEEDLINKADDRESSDEFAULT = new AddressInfo("seedlink.valrotra.edu", 18000);

   /**
    * @return the reconnect delay in milliseconds.
    */
   public int getReconnectTime();

   public AddressInfo getSeedLinkAddress();

   public AddressInfo getServerAddress();

   /**
    * @return the timeout in milliseconds.
    */
   public int getTimeout();

   public boolean isLogNetwork();
}

package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.network.NetworkConnection;

import java.io.Closeable;

/**
* A client connection accepted by the server.
*/
public interface Connection extends Closeable
{
  public String getHostname ();

  /**
   * HttpNetworkConnection returns itself.
   */
  public NetworkConnection getNetworkConnection ();

  public String getNetworkType ();
}

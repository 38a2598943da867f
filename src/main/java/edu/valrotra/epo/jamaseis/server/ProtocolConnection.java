package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;

/**
 * Provides information about a client connection to the server.
 */
public interface ProtocolConnection extends Comparable<ProtocolConnection> {

   /**
    * Ordering uses the hostname alone, so connection type and unique id do not affect sort order.
    */
   @Override
   default public int compareTo(ProtocolConnection o) {
      return getHostname().compareTo(o.getHostname());
   }

   /**
    * Protocol calls this when a connection ends, except after a FAILURE close.
    */
   void destroy();

   /**
    * Returns the time in milliseconds that the protocolConnection started, or
    * zero if it has not been set.
    *
    * @return the time the protocolConnection started.
    */
   long getAliveTime();

   /**
    * Returns the connection type string for this connection.
    */
   default String getConnectionInfo() {
      // Also handles the null case that getConnectionType allows.
      return String.valueOf(getConnectionType());
    }

    /**
     * Returns the connection type for this connection. If there is no
     * connection type, then returns null.
     */
    ConnectionType getConnectionType();

    /**
     * Returns the hostname of the client.
     */
    String getHostname();

    /**
     * Returns the response message, or null if there is none.
     */
    ResponseMessage getResponseMessage();

    /**
     * Appends the connection's status to the given builder.
     */
    default void getStatus(StringBuilder sb) {
    }

   /**
    * Returns a unique string of information provided by the client that
    * represents the client uniquely. If the client did not provide unique
    * information, this method returns null.
    */
   String getUniqueId();

   /**
    * Returns version information that describes the version of the client
    * program, or null if version information is not available.
    */
   VersionInformation getVersionInformation();

   /**
    * Processes the connection.
    *
    * @return why the connection closed
    * @throws IOException if an I/O error occurs.
    * @throws ConnectionClosedException if the socket was prematurely closed.
    */
   Protocol.ConnectionClosedReason go() throws IOException, ConnectionClosedException;

   /**
    * Sets the response message for a connection.
    *
    * @param responseMessage the response message for the connection
    */
   void setResponseMessage(ResponseMessage responseMessage);

   void terminate();

}

package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;

/**
 * Basic information about a client connection, used before a specific
 * protocol connection has been created.
 */
public class ProtocolConnectionInfo implements ProtocolConnection {

   //----- Members

   private volatile long aliveTime;
   /**
    * Volatile so that values set on the connection thread are visible to any other thread that
    * reads this object.
    */
   private volatile ConnectionType connectionType;
   /**
    * When created by Protocol, this already includes the "[networkType_n]" suffix.
    */
   private final String hostname;
   private volatile ResponseMessage responseMessage;
   private volatile String uniqueId;
   private volatile VersionInformation versionInformation;

   //----- Construction

   public ProtocolConnectionInfo (String hostname) {
      // The hostname must be non-null, because Protocol.getCompObj and compareTo call methods on
      // it.
      this.hostname = hostname;
   }

   //----- Methods

   /**
    * Destroys the protocolConnection info.
    */
   @Override
   public void destroy() {
   }

   /**
    * Returns the time in milliseconds that this protocolConnection started,
    * or zero if it has not been set.
    *
    * @return the time this protocolConnection started.
    */
   public long getAliveTime() {
      // Protocol sets this as the first step of go, so zero means processing has not begun.
      return aliveTime;
   }

    /**
     * Returns the connection type for this protocolConnection, or null if
     * the client did not specify a connection type.
     */
    public ConnectionType getConnectionType() {
	 // Stays null when the client sent an unrecognised type value.
	 return connectionType;
    }

    /**
     * Returns the hostname of the client.
     */
    public String getHostname() {
	 return hostname;
    }


    /**
     * Returns the response message, or null if there is none.
     */
    public ResponseMessage getResponseMessage() {
	 return responseMessage;
    }

   /**
    * Returns a unique string of information provided by the client that
    * represents the client uniquely. If the client did not provide unique
    * information, this method returns null.
    */
   public String getUniqueId() {
      // In Protocol this is set only when the version check fails for the id-sending connection
      // types.
      return uniqueId;
   }

    /**
     * Returns version information that describes the version of the client
     * program, or null if version information is not available.
     */
    public VersionInformation getVersionInformation() {
	 return versionInformation;
    }

    /**
     * Does no processing and reports a normal close.
     *
     * @throws IOException if an I/O error occurs
     * @throws ConnectionClosedException if the socket was prematurely closed
     */
    public Protocol.ConnectionClosedReason go() throws IOException, ConnectionClosedException {
	 // Does no I/O, so using this object as the active connection ends at once with NORMAL.
	 return Protocol.ConnectionClosedReason.NORMAL;
    }

   /**
    * Sets the time the connection started.
    *
    * @param aliveTime the current time.
    */
   public void setAliveTime(long aliveTime) {
      this.aliveTime = aliveTime;
   }

    /**
     * Sets the connection type:
     *
     * @param connectionType type of the client's connection.
     */
    public void setConnectionType(ConnectionType connectionType) {
	 this.connectionType = connectionType;
    }

    /**
     * Sets the response message.
     */
    public void setResponseMessage(ResponseMessage responseMessage) {
	 // Set by Protocol.writeFailure before the connection is added to the recent-failure map.
	 this.responseMessage = responseMessage;
    }

   /**
    * Sets the uniqueId.
    *
    * @param uniqueId information to help the server uniquely identify the client
    */
   public void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
   }

   /**
    * Sets the version information.
    *
    * @param versionInformation describes the version of the client program
    */
   public void setVersionInformation(VersionInformation versionInformation) {
      this.versionInformation = versionInformation;
   }

    /**
     * A no-op because this object owns no stream or resource, which matches destroy.
     */
    public void terminate() {
    }
}

package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.version.VersionInformation;
import edu.valrotra.epo.jamaseis.version.VersionInformationExtended;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.Closeable;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Handles one client connection. It reads the connection type and client version, checks
 * compatibility, then hands the rest to a type-specific ProtocolConnection. run always closes the
 * streams and socket afterwards.
 */
public final class Protocol  implements Closeable, ProtocolConst, Runnable {

   
   /**
    * The reason that the connection was closed.
    */
   public static enum ConnectionClosedReason {

      FAILURE,
      HOST_CLOSED_CONNECTION,
      INACTIVITY,
      IO_EXCEPTION,
      NORMAL,
      NOT_CLOSED,
      UNEXPECTED_EXCEPTION,
      UNKNOWN;

      public String getText() {
	 // For example, HOST_CLOSED_CONNECTION becomes "host closed connection".
	 return toString().replace('_', ' ').toLowerCase();
      }
   }

   /**
    * Returns a comparison object built from the hostname, connection type and
    * unique id of the connection.
    */
   public static Object getCompObj(ProtocolConnection pc) {
      // Trim the bracketed suffix from the hostname
      String s = pc.getHostname();
      // Removes the per-connection "[type_n]" suffix that the constructor adds, so repeat
      // connections from one client produce equal keys. For example, "h[T_7]" with type SENDER and
      // id "x" gives "h SENDER x".
      int index = s.indexOf('[');
      StringBuilder sb = new StringBuilder(s);
      if (index >= 0) {
	 sb.setLength(index);
      }

      // Add connection type
      sb.append(' ');
      sb.append(pc.getConnectionType());

      // Add unique id
      if (pc.getUniqueId() != null) {
	 sb.append(' ');
	 sb.append(pc.getUniqueId());
      }

      return sb.toString();
   }

   private static final Logger _log = JamaseisLog.getLogger("edu.valrotra.epo.jamaseis.protocol");
   private static int _protocolCount;

   public static Logger getLogger() {
      return _log;
   }

   /**
    * Synchronized so concurrent connections each get a distinct number. The first number is 1.
    */
   private static synchronized int getProtocolCount() {
      return ++_protocolCount;
   }

   /**
    * Returns protocol connection information.
    *
    * @param pc the connection information
    * @return a simple description of who we've connected to
    */
   public static String getText(ProtocolConnection pc) {
      // Null-safe, so this is usable before any connection exists.
      if (pc == null) {
	 return "no connection";
      }

      ConnectionType connectionType = pc.getConnectionType();
      String text = pc.getHostname();
      if (connectionType != null) {
	 text += (" " + ConnectionType.getText(connectionType));
      }

      // Add unique id
      String uniqueID = pc.getUniqueId();
      if (uniqueID != null) {
	 text += (" " + uniqueID);
      }

      return text;
   }

   public static boolean isEnabled(Level level) {
      return _log.isEnabled(level);
   }

   public static void log(Level level, String msg, ProtocolConnection protocolConnection) {
      _log.log(level, "{} {}", getText(protocolConnection), msg);
   }


   /**
    * Writes a failure to the output stream.
    *
    * @param responseMessage identifies the failure type
    * @param errorMessage a string that may contain additional information about the error
    * @param out the protocol output stream, or null
    * @throws IOException if an IO error occurs
    */
   public static void writeFailure(ResponseMessage responseMessage, String errorMessage,
      ProtocolOutput out, ProtocolConnection protocolConnection) throws IOException {
      writeFailure(responseMessage, errorMessage, out, protocolConnection, true);
   }

   private static void writeFailure(ResponseMessage responseMessage, String errorMessage,
      ProtocolOutput out, ProtocolConnection protocolConnection, boolean flushAndDelayFlag) throws IOException {

      // The response message is recorded before the connection goes into the recent-failure map.
      protocolConnection.setResponseMessage(responseMessage);
      ProtocolManager pm = ProtocolManager.getProtocolMonitor();
      // true means this connection was already in the recent-failure map, so repeat failures drop
      // to TRACE to avoid flooding the log.
      boolean exists = pm.addFailedConnection(protocolConnection);

      Level level;
      if (exists) {

	 // We did not just add the protocolConnection, so the recent-failure
	 // map has it.
	 level = Level.TRACE;
      } else {

	 // This is the first time this protocolConnection has failed recently
	 switch (responseMessage) {
	    case STREAM_UNAVAILABLE:
	    case VERSION_CHECK_FAILED:
	       level = Level.DEBUG;
	       break;
	    default:
	       level = Level.INFO;
	       break;
	 }
      }

      if (level != null && isEnabled(level)) {
	 String s = "connection failure: " + ResponseMessage.getText(responseMessage);
	 if (errorMessage != null && !errorMessage.isEmpty()) {
	    s += (" (" + errorMessage + ")");
	 }
	 log(level, s, protocolConnection);
      }

      // A null stream still records and logs the failure but writes nothing.
      if (out == null) {
	 return;
      }

      // On the wire this is the FAILURE type byte followed by the message byte.
      out.writeByte(ResponseType.FAILURE.getByteValue());
      out.writeByte(responseMessage.getByteValue());
      // The private instance writeFailure passes false here, because it appends more fields and
      // then flushes and pauses itself.
      if (flushAndDelayFlag) {
	 out.flush();
	 try {

	    // Wait a little while to make sure the data goes out
	    Thread.sleep(100);
	 } catch (InterruptedException ex) {
	 }
      }
   }

   /**
    * Writes a success to the output stream.
    *
    * @param out the protocol output stream
    * @throws IOException if an IO error occurs
    */
   public static void writeSuccess(ProtocolOutput out) throws IOException {
      // A success is a single type byte, flushed at once.
      out.writeByte(ResponseType.SUCCESS.getByteValue());
      out.flush();
   }


   private final ProtocolConnectionInfo protocolConnectionInfo;
   private ProtocolConnection protocolConnection;

   private final StreamManager streams;
   private final ServerOptionsManager options;
   private final NetworkConnection networkConnection;

   private ProtocolInput in;
   private ProtocolOutput out;

   // Why did this connection close?
   private ConnectionClosedReason connectionClosedReason;

   public Protocol (StreamManager streams, ServerOptionsManager options, Connection connection) {
      // Tags the hostname with "[networkType_n]" so concurrent connections from one host stay
      // distinguishable. getCompObj strips this suffix again.
      this.protocolConnectionInfo = new ProtocolConnectionInfo(connection.getHostname() + "["
         + connection.getNetworkType() + "_" + getProtocolCount() + "]");
      this.streams = streams;
      this.options = options;
      this.networkConnection = connection.getNetworkConnection();
      this.connectionClosedReason = ConnectionClosedReason.NOT_CLOSED;
   }

   @Override
   public void close() throws IOException {
      UtilFns.closeQuietly(out);
      UtilFns.closeQuietly(in);
      networkConnection.close();
   }

    /**
     * Returns the reason why this connection closed.
     */
    public ConnectionClosedReason getConnectionClosedReason() {
	 return connectionClosedReason;
    }

    /**
     * Wire order: an int connection type, then the client version string. The output stream opens
     * only after both are read, so a failure reply can be sent even for an invalid type.
     */
    public void go() {
	// The (perhaps temporary) status of this one connection.
	 StringBuilder sb = new StringBuilder();

	 // Stuff for logging connection failure
	 protocolConnectionInfo.setAliveTime(System.currentTimeMillis());
	 // Until a type-specific connection exists, the info object stands in for failure logging and
	 // for the finally block.
	 protocolConnection = protocolConnectionInfo;
	 StringBuilder message = new StringBuilder();
	 Exception logex = null;

	 try {

	    //----- Connect
	    networkConnection.connect();

	    //----- Get connect data
	    in = networkConnection.createProtocolInput();

	    // Get connection type
	    int connectionTypeValue = in.readInt();
	    // An unknown value gives a null type, which is stored as is and rejected below once output
	    // is open.
	    ConnectionType connectionType = ConnectionType.valueOf(connectionTypeValue);
	    protocolConnectionInfo.setConnectionType(connectionType);

	    // Read version information
	    VersionInformation versionInformation = new VersionInformation(in.readString());
	    protocolConnectionInfo.setVersionInformation(versionInformation);

	    //----- Open output
	    out = networkConnection.createProtocolOutput();

	    //----- If connection type was invalid, we are done
	    if (connectionType == null) {
	       writeFailure(ResponseMessage.INVALID_CONNECTION_TYPE, Integer.toString(connectionTypeValue));
	       return;
	    }

	    //----- Version compatibility check
	    VersionManager vm = VersionManager.getVersionManager();
	    
	    //Get the current jamaseis version information
	    VersionInformationExtended vif = vm.getVersionInformation();

	    // Make sure the versions are compatible
	    boolean compatable = vif.isCompatible(versionInformation);
	    
	    // When versions are incompatible, the unique id is read only for these types, so the
	    // failure log and failure map can include it.
	    if(!compatable){
	       // Now it's time to add the unique ID
	       switch (connectionType) {
		  case RECEIVER:
		  case RECOMMENDED_SETTINGS:
		  case SENDER:
		  case SENDER_DATA:
		  case SENDER_PARAMS:
		     protocolConnectionInfo.setUniqueId(in.readString());
		     break;
		  default:
		     break;
	       }
	       
	       writeFailure(ResponseMessage.VERSION_CHECK_FAILED, versionInformation.getVersion());
	       return;
	    }

	    Level level = Level.DEBUG;
	    if (isEnabled(level)) {
	       log(level, "connected", protocolConnection);
	    }

	    //----- Create the appropriate connection
	    switch (connectionType) {
	       case RECEIVER:
		  protocolConnection = new ReceiverConnection(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options);
		  break;
	       case RECOMMENDED_SETTINGS:
		  protocolConnection = new RecommendedSettingsConnection(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options);
		  break;
	       case SENDER_DATA:
            case SENDER:
	       case SENDER_PARAMS:
		  protocolConnection = new SenderConnection(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options, connectionType);
		  break;
	       case STREAM_REQUESTER:
		  protocolConnection = new StreamRequesterConnection(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options);
		  break;
	       case VERSION_CHECKER:
		  protocolConnection = new VersionCheckerConnection(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options);
		  break;
	       case PROPERTIES_REQUESTER:
		  protocolConnection = new PropertiesRequesterConnection(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options, connectionType);
		  break;
	       case WEB_SERVICES_POLLING_REQUESTER:
		  protocolConnection = new DmcWebServicesPollingRequester(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options);
		  break;
		case FILE_DATA:
		  protocolConnection = new FileDataConnection(versionInformation, protocolConnectionInfo.getHostname(),
		     streams, networkConnection, options, connectionType);
		  break;
	       // Types with no handler get no failure reply. The finally block then records the reason
	       // as UNKNOWN.
	       default:
		  logWarn("unexpected connection type");
		  return;
	    }

	    // A reason set earlier, such as FAILURE from writeFailure, is kept over the one the
	    // connection returns.
	    ConnectionClosedReason reason = protocolConnection.go();
	    if (connectionClosedReason == ConnectionClosedReason.NOT_CLOSED) {
	       connectionClosedReason = reason;
	    }
	 } catch (ConnectionClosedException ex) {
	    connectionClosedReason = ConnectionClosedReason.HOST_CLOSED_CONNECTION;
	    message.append("Host closed connection");
	 } catch (SocketTimeoutException ex) {
	    // SocketTimeoutException is an IOException, so this catch must stay ahead of the
	    // IOException catch.
	    protocolConnection.getStatus(sb);
	    connectionClosedReason = ConnectionClosedReason.INACTIVITY;
	    message.append("Connection closed due to inactivity (");
	    message.append(sb);
	    message.append("): ");
	    message.append(ex);
	    sb.setLength(0);
	 } catch (IOException ex) {
	    connectionClosedReason = ConnectionClosedReason.IO_EXCEPTION;
	    message.append("Connection closed due to IO Exception: ");
	    message.append(ex);
	 } catch (Exception ex) {
	    connectionClosedReason = ConnectionClosedReason.UNEXPECTED_EXCEPTION;
	    logex = ex;
	 } finally {
	    // After this, the reason is never NOT_CLOSED.
	    if (connectionClosedReason == ConnectionClosedReason.NOT_CLOSED) {
	       connectionClosedReason = ConnectionClosedReason.UNKNOWN;
	    }

	    //----- Close everything
	    ProtocolManager pm = ProtocolManager.getProtocolMonitor();
	    pm.remove(protocolConnection);

	    // writeFailure has already logged a failure, so this branch only pauses. It does not log
	    // or destroy the connection.
	    if (connectionClosedReason == ConnectionClosedReason.FAILURE) {
	       // Pause briefly after a failure
	       try {
		  Thread.sleep(100);
	       } catch (Exception ex) {
	       }
	    } else {
	       // WARN for an unexpected exception, INFO when a close message was built, and DEBUG for
	       // a plain close.
	       Level level = Level.DEBUG;
	       if (logex != null) {
		  level = Level.WARN;
	       } else if (message.length() != 0) {
		  level = Level.INFO;
	       }

	       if (isEnabled(level)) {
		  ConnectionType connectionType = protocolConnectionInfo.getConnectionType();
		  if (connectionType != null) {
		     // This gives, for example, "disconnected: SENDER Host closed connection".
		     message.insert(0, " ");
		     message.insert(0, connectionType);
		  }
		  message.insert(0, "disconnected: ");
		  if (logex != null) {
		     message.append("\n");
		     message.append(logex);
		  }
		  log(level, message.toString());
	       }

	       //Terminates the protocolconnection.
	       protocolConnection.destroy();
	    }
	 }
    }

   private void log(Level level, String msg) {
      log(level, msg, protocolConnection);
   }

   protected void logInfo(String msg) {
      log(Level.INFO, msg);
   }

   protected void logWarn(String msg) {
      log(Level.WARN, msg);
   }

    /**
     * Thread implementation.
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
	 try {
	    // The finally clause closes the streams and socket even if go throws.
	    go();
	 } finally {
	    UtilFns.closeQuietly(this);
	 }
    }


    /**
     * Returns information about the connection.
     *
     * @return the protocol connection
     */
    public String toString() {
	 return getText(protocolConnectionInfo);
    }

   //----- Failure status

   private void writeFailure(ResponseMessage responseMessage, String errorMessage) throws IOException {
      // FAILURE is set only when no other reason was set first. out must already be open when this
      // is called.
      if (connectionClosedReason == ConnectionClosedReason.NOT_CLOSED) {
	 connectionClosedReason = ConnectionClosedReason.FAILURE;
      }
      writeFailure(responseMessage, errorMessage, out, protocolConnection, false);

      //
      // Send the server version and download site
      //
      out.writeString(VersionManager.getVersion());
      out.writeString(options.getDownloadSite());

      out.flush();
      try {
	 // Wait a little while to make sure the data goes out
	 Thread.sleep(100);
      } catch (InterruptedException ex) {
      }
   }
}

/*
 * Base for server-side protocol connections, holding the network connection and the per-connection
 * state that subclasses share. go runs a fixed sequence: refresh the alive time, let the subclass
 * read its request through readInput, register with the ProtocolManager, send the success reply,
 * then let writeOutput do the rest and flush. terminate and destroy only set a flag or drop the
 * network connection. After that, the input, output and check methods see a closed connection and
 * return null or throw, which ends a subclass loop.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;

import org.apache.logging.log4j.Level;

public abstract class AbstractProtocolConnection implements ProtocolConnection
{
  //----------------------------------------------------------------------------
  // Constructors
  public AbstractProtocolConnection (
    final VersionInformation  versionInformation,
    final String              hostname,
    final StreamManager       streams,
    final NetworkConnection   networkConnection,
    final ServerOptionsManager options,
    final ConnectionType      connectionType )
  {
    this.versionInformation = versionInformation;
    this.hostname           = hostname;
    this.streams            = streams;
    this._networkConnection = networkConnection;
    this.options            = options;
    this.connectionType     = connectionType;

    responseMessage         = ResponseMessage.NO_ERRORS_OCCURED;
    terminatedFlag          = false;
  }

  //----------------------------------------------------------------------------
  // Member Data
  private final VersionInformation  versionInformation;
  protected final String            hostname;
  protected final ConnectionType    connectionType;
  protected final StreamManager     streams;
  protected final ServerOptionsManager options;
  /**
   * These fields are volatile because terminate, destroy and setResponseMessage may run on a
   * thread other than the one inside go, and that thread must see the new values.
   */
  private volatile ResponseMessage  responseMessage;
  private volatile boolean          terminatedFlag;
  private volatile NetworkConnection _networkConnection;
  private volatile long             aliveTime;

  //----------------------------------------------------------------------------
  // Implementation
  public void check () throws ConnectionClosedException {
    // Copied to a local first so a concurrent destroy cannot null the field between the null test
    // and the call.
    final NetworkConnection networkConnection = _networkConnection;
    if ( networkConnection == null || isTerminated() ) {
      throw new ConnectionClosedException( "connection terminated" );
    }
    networkConnection.check();
    // Each successful check counts as activity, so a connection that keeps calling it refreshes
    // the time returned by getAliveTime.
    updateAliveTime();
  }

  @Override
  public void destroy () {
    terminatedFlag = true;
    _networkConnection = null;
  }

  protected boolean isEnabled ( final Level level ) {
    return Protocol.isEnabled( level );
  }

  protected boolean isTerminated () {
    // An interrupt of the current thread, such as one from a pool's shutdownNow, is treated the
    // same as an explicit terminate.
    return ( terminatedFlag || Thread.currentThread().isInterrupted() );
  }

  protected void log ( final Level level, final String message ) {
    Protocol.log( level, message, this );
  }

  protected void logInfo ( final String message ) {
    log( Level.INFO, message );
  }

  protected void logWarn ( final String message ) {
    log( Level.WARN, message );
  }

  public ProtocolInput getProtocolInput () {
    final NetworkConnection networkConnection = _networkConnection;
    if ( networkConnection == null || isTerminated() ) {
      return null;
    }
    return networkConnection.getProtocolInput();
  }

  public ProtocolOutput getProtocolOutput () {
    final NetworkConnection networkConnection = _networkConnection;
    if ( networkConnection == null || isTerminated() ) {
      return null;
    }
    return networkConnection.getProtocolOutput();
  }

  /**
   * The default accepts the connection without reading anything; subclasses override it to parse
   * their request and return false to refuse.
   */
  protected boolean readInput () throws IOException, ConnectionClosedException {
    return true;
  }

  protected abstract void writeOutput () throws IOException, ConnectionClosedException;

  protected final void writeSuccess () throws IOException {
    Protocol.writeSuccess( getProtocolOutput() );
  }

  protected final void writeFailure (
    final ResponseMessage responseMessage,
    final String          info
  ) throws IOException {
    Protocol.writeFailure( responseMessage, info, getProtocolOutput(), this );
  }

  protected void updateAliveTime () {
    aliveTime = System.currentTimeMillis();
  }

  //----------------------------------------------------------------------------
  // Implements
  @Override
  public long getAliveTime () {
    return aliveTime;
  }

  @Override
  public ConnectionType getConnectionType () {
    return connectionType;
  }

  @Override
  public String getHostname () {
    return hostname;
  }

  @Override
  public ResponseMessage getResponseMessage () {
    return responseMessage;
  }

  @Override
  public String getUniqueId () {
    // There is no unique id by default; subclasses that read one from the client override this.
    return null;
  }

  @Override
  public VersionInformation getVersionInformation () {
    return versionInformation;
  }

  @Override
  public final Protocol.ConnectionClosedReason go () throws IOException, ConnectionClosedException {
    updateAliveTime();
    // On refusal the connection is not registered and no success reply is sent; only output
    // already written, such as a failure reply, is flushed.
    if ( !readInput() ) {
      final ProtocolOutput protocolOutput = getProtocolOutput();
      if ( protocolOutput != null ) {
        protocolOutput.flush();
      }
      return Protocol.ConnectionClosedReason.FAILURE;
    }
    // Registration happens only after readInput succeeds, so the ProtocolManager only ever sees
    // connections whose request was accepted.
    final ProtocolManager protocolManager = ProtocolManager.getProtocolMonitor();
    protocolManager.add( this );

    writeSuccess();
    updateAliveTime();

    writeOutput();

    final ProtocolOutput protocolOutput = getProtocolOutput();
    if ( protocolOutput != null ) {
      protocolOutput.flush();
    }
    return Protocol.ConnectionClosedReason.NORMAL;
  }

  @Override
  public void setResponseMessage ( final ResponseMessage responseMessage ) {
    this.responseMessage = responseMessage;
  }

  @Override
  public void terminate () {
    terminatedFlag = true;
  }
}

/*
 * Receives repeated binary uploads from a station and writes each received block to a file named
 * after the station with a .png suffix in the screen-shot directory. readInput authenticates the
 * station against its registered stream and picks the output file. writeOutput then loops reading
 * blocks until the client disconnects or the connection closes, overwriting the file each time.
 * loopLastRead records how far the handshake and the loop got, for getStatus, and destroy hands
 * the file to FileMonitor with the expiry period.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.FileConstants;
import edu.valrotra.epo.jamaseis.common.FileMonitor;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.filedata.FileDataSubType;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDataConnection extends AbstractProtocolConnection
  implements FileConstants, ProtocolConst, TimeConstants
{
  //----------------------------------------------------------------------------
  // Constructors
  public FileDataConnection (
    final VersionInformation versionInformation,
    final String              hostname,
    final StreamManager       streams,
    final NetworkConnection   networkConnection,
    final ServerOptionsManager options,
    final ConnectionType      connectionType )
  {
    super( versionInformation, hostname, streams, networkConnection, options, connectionType );

    screenShotDirectory = options.getScreenShotDirectory();
    screenShotExpire = options.getScreenShotExpire();
    // One reusable buffer per connection; it is reset before and after each block so a block never
    // carries bytes from the previous one.
    outputStream = UtilFns.createByteArrayOutputStream();
  }

  //----------------------------------------------------------------------------
  // Member Data
  private volatile FileDataSubType  fileDataSubType = FileDataSubType.getDefault();
  private volatile int              loopLastRead = -1;
  private final String              screenShotDirectory;
  private volatile String           stationID;
  private File                      outputFile;
  private final Long                screenShotExpire;
  private final ByteArrayOutputStream outputStream;

  //----------------------------------------------------------------------------
  // Implementation
  @Override
  public void destroy () {
    final File outputFile = this.outputFile;
    this.outputFile = null;
    // A non-positive expiry leaves the file unmonitored.
    if ( outputFile != null && screenShotExpire > 0L ) {
      FileMonitor.getInstance().add( outputFile, screenShotExpire );
    }
    super.destroy();
  }

  private void messageLoop() throws ConnectionClosedException, IOException {
    if ( processDataMessage() ) {
      logInfo( "sent first message" );
      // check between messages throws once the connection is terminated or closed, and it
      // refreshes the alive time.
      do {
        check();
      } while ( processDataMessage() );
    }
  }

  private boolean processDataMessage () throws ConnectionClosedException, IOException {
    // Status values: 0 to 3 count the handshake fields read, 100 means waiting for a block, and
    // 101 means the last block was written.
    loopLastRead = 100;
    if ( isTerminated() ) {
      return false;
    }
    final ProtocolInput protocolInput = getProtocolInput();
    if ( protocolInput == null ) {
      return false;
    }
    outputStream.reset();
    final int size = protocolInput.readBytes( outputStream );
    switch ( size ) {
      // A size of -2 writes nothing and keeps the loop running; it only deletes the previous file
      // if it has passed its expiry.
      case -2: {
        if ( outputFile != null ) {
          FileMonitor.deleteIfExpired( outputFile, screenShotExpire );
        }
      } break;
      case -1: {
        // Message from client to disconnect
        logInfo( "sent disconnect" );
        return false;
      }
      default: {
        if ( size <= 0 ) {
          logInfo( "invalid size (" + size + ")" );
          return false;
        }
        ++loopLastRead;
        final File outputFile = this.outputFile;
        if ( outputFile != null ) {
          try (
            final FileOutputStream fileOutputStream = new FileOutputStream( outputFile ); ) {
            outputStream.writeTo( fileOutputStream );
            outputStream.flush();
          }
        }
        outputStream.reset();
      } break;
    }
    return true;
  }

  //----------------------------------------------------------------------------
  // Overrides
  @Override
  public String getConnectionInfo() {
    String connectionInfo = "";
    final FileDataSubType fileDataSubType = this.fileDataSubType;
    if ( fileDataSubType != null ) {
      connectionInfo = fileDataSubType.toString();
    } else {
      connectionInfo = super.getConnectionInfo();
    }
    return connectionInfo;
  }

  @Override
  public void getStatus(StringBuilder status) {
    status.append ( loopLastRead );
  } // getStatus

  //----------------------------------------------------------------------------
  // Implements
  @Override
  public String getUniqueId()
  {
    return stationID;
  }

  //----------------------------------------------------------------------------
  // Inherits
  @Override
  protected boolean readInput () throws IOException, ConnectionClosedException {
    final ProtocolInput input = getProtocolInput();
    if ( input == null ) {
      return false;
    }
    loopLastRead = 0;
    // Passes the current subtype, initially FileDataSubType.getDefault(), as the second argument
    // to valueOf.
    fileDataSubType = FileDataSubType.valueOf( input.readInt(), fileDataSubType );
    ++loopLastRead;
    stationID = input.readString();
    ++loopLastRead;
    final String password = input.readString();
    ++loopLastRead;

    // Long.MIN_VALUE is passed as the second argument of getStream; a null result means the
    // station id is not registered.
    final Stream stream = streams.getStream( stationID, Long.MIN_VALUE );
    if ( stream == null ) {
      writeFailure( ResponseMessage.USERNAME_NOT_REGISTERED, stationID );
      terminate();
      return false;
    }
    // The failure info echoes back the password the client sent.
    if ( !password.equals( stream.getStreamInfo().getPassword() ) ) {
      writeFailure( ResponseMessage.BAD_PASSWORD, password );
      terminate();
      return false;
    }

    File outputFile = null;
    // An empty directory option disables file output. The directory is created when missing; if
    // that fails, outputFile stays null and blocks are read but discarded.
    if ( !screenShotDirectory.isEmpty() ) {
      final File outputDir = new File( screenShotDirectory );
      if ( outputDir.isDirectory() || outputDir.mkdirs() ) {
        outputFile = new File( outputDir, stationID + ".png" );
        // Taken out of FileMonitor, and destroy adds it back, so monitoring covers only the time
        // after the connection ends.
        FileMonitor.getInstance().remove( outputFile );
      }
    }
    this.outputFile = outputFile;

    return true;
  }

  @Override
  protected void writeOutput() throws IOException, ConnectionClosedException {
    messageLoop();
  }
}

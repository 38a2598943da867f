/*
 * Handles a web-services polling request. readInput reads the requester's identity and credentials
 * and asks the WebServicesPollingManager for a polling interval. writeOutput then logs the request
 * and sends that interval back as one int, after the success reply from go.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkConnection;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.WebServicesPollingRequestType;
import edu.valrotra.epo.jamaseis.network.dmcws.DmcWebServerLogger;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.IOException;

public class DmcWebServicesPollingRequester extends AbstractProtocolConnection implements TextConstants
{
  //----------------------------------------------------------------------------
  // Constructors
  public DmcWebServicesPollingRequester (
    final VersionInformation versionInformation,
    final String              hostname,
    final StreamManager       streams,
    final NetworkConnection   networkConnection,
    final ServerOptionsManager options )
  {
    super( versionInformation, hostname, streams, networkConnection, options, ConnectionType.WEB_SERVICES_POLLING_REQUESTER );

    // Stays -1 until readInput stores the interval returned by the manager.
    pollingInterval          = -1;
  }

  //----------------------------------------------------------------------------
  // Member Data
  private volatile String uniqueID;
  private volatile String username;
  private volatile int pollingInterval;

  //----------------------------------------------------------------------------
  // Implementation
  @Override
  protected boolean readInput () throws IOException, ConnectionClosedException {
    final ProtocolInput input = getProtocolInput();
    if ( input == null ) {
      return false;
    }
    String userPass;
    String url;
    WebServicesPollingRequestType infoRequesterType;
    String text = input.readString();
    // The first string decides the layout. If it parses as WEB_SERVICES_POLLING_REQUESTER, four
    // strings follow: url, unique id, username and password. Otherwise that first string is itself
    // the unique id, only username and password follow, and the url is empty.
    infoRequesterType = WebServicesPollingRequestType.parse( text );
    switch ( infoRequesterType ) {
      case WEB_SERVICES_POLLING_REQUESTER:
        url      = input.readString();
        uniqueID = input.readString();
        username = input.readString();
        userPass = input.readString();
        break;
      default:
        url      = "";
        uniqueID = text;
        username = input.readString();
        userPass = input.readString();
        break;
    }

    final WebServicesPollingManager webServicesPollingManager = options.getWebServicesPollingManager();
    pollingInterval = webServicesPollingManager.getWebServicesPollingInterval( username, userPass, url );
    return true;
  }

  @Override
  protected void writeOutput() throws IOException, ConnectionClosedException {

    ProtocolOutput output = getProtocolOutput();
    if ( output == null ) {
      return;
    }
    int interval = pollingInterval;
    // When the manager returned Integer.MIN_VALUE, the configured server default is sent instead;
    // any other value is sent unchanged.
    if ( interval == Integer.MIN_VALUE ) {
      interval = options.getWebServicesPollingInterval();
    }
    // Logged through the shared web-services logger with the host, the connection type text, the
    // username and the unique id.
    DmcWebServerLogger.logger.info( "{} {}: {} ({})", hostname, ConnectionType.getText( connectionType ), username, uniqueID );
    output.writeInt( interval );
  }

  //----------------------------------------------------------------------------
  // Implements
  @Override
  public String getUniqueId() {
    // Null until readInput has read the id.
    return uniqueID;
  }
}

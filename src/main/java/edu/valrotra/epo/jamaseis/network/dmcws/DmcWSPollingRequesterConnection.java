package edu.valrotra.epo.jamaseis.network.dmcws;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.network.WebServicesPollingRequestType;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import org.apache.logging.log4j.Logger;

/**
 * A DmcWSPollingRequesterConnection object represents a network
 * connection to the jAmaseis server, across which the polling interval,
 * in seconds, for a web services URL of a Data Management Center is
 * requested.
 */
public class DmcWSPollingRequesterConnection implements Runnable, TextConstants {
	private static final Logger logger = JamaseisLog.getLogger(
			DmcWSPollingRequesterConnection.class);
	private static final ConnectionType CONNECTION_TYPE = ConnectionType.WEB_SERVICES_POLLING_REQUESTER;

	/**
	 * The wsurl for which to retrieve the polling interval.
	 */
	private final String wsurl;

	/**
	 * The unique id for which to retrieve the polling interval.
	 */
	private final String uniqueID;

	/**
	 * An integer value for the web services polling interval, in seconds, or one of the
	 * following values:
	 * -2 => could not connect to the network to get the wsurl polling interval
	 * -3 => could not get the wsurl polling interval due to bad user/password combination
	 * -1 => no status determined yet
	 */
	private int pollingInterval = -1;

	/**
	 * Constructs a network connection prepared to request ws url polling interval status.
	 * The default DMC dataselect base URL is sent as an empty string.
	 */
	public DmcWSPollingRequesterConnection(final String uniqueID, final String wsurl) {
		this.uniqueID = uniqueID;
		// The default DMC dataselect base URL is sent as an empty string. A null wsurl throws
		// NullPointerException here.
		this.wsurl = wsurl.equals(DmcCommunication.getDmcWsDataselectBaseUrl()) ? "" : wsurl;
	}

	/**
	 * Returns an integer value for the web services polling interval, in seconds, or one of the
	 * following values:
	 * -2 => could not connect to the network to get the wsurl polling interval
	 * -3 => could not get the wsurl polling interval due to bad user/password combination
	 * -1 => no status determined yet
	 */
	public int getPollingInterval() {
		return pollingInterval;
	}

	@Override
	public void run() {
		// Set to -2 before connecting, so any exception below leaves the "could not connect" value
		// instead of -1.
		pollingInterval = -2;
		NetworkProtocol networkProtocol = null;
		try {
			JamaseisOptions options = JamaseisOptions.getInstance();
			networkProtocol = new NetworkProtocol(options);
			networkProtocol.connectAs(CONNECTION_TYPE);
			ProtocolOutput out = networkProtocol.getProtocolOutput();
			// With no output stream nothing is sent, but the response type is still read below.
			if (out != null) {
				// The request is sent in this order: request type, wsurl, uniqueID, username,
				// password. Reordering these writes changes the message.
				out.writeString(WebServicesPollingRequestType.WEB_SERVICES_POLLING_REQUESTER.getText());
				out.writeString(wsurl);
				out.writeString(uniqueID);
				out.writeString(options.getWebServicesPollingUsername());
				out.writeString(options.getWebServicesPollingPassword());
				logger.info("{} uniqueID: {}, wsurl: {}", ConnectionType.getText(CONNECTION_TYPE), uniqueID, wsurl);
			}
			ResponseType responseType = networkProtocol.getResponseType();
			ProtocolInput in = networkProtocol.getProtocolInput();
			switch (responseType) {
				case SUCCESS:
					pollingInterval = in.readInt();
					if (logger.isDebugEnabled()) {
						logger.debug("{} response: {} seconds", ConnectionType.getText(CONNECTION_TYPE), pollingInterval);
					}

					break;
				default:
					// A non-success response carries a one-byte message code. Only BAD_PASSWORD
					// maps to -3; every other code leaves -2.
					ResponseMessage responseMessage = ResponseMessage.getFromByteValue(in.readByte());
					switch (responseMessage) {
						case BAD_PASSWORD:
							pollingInterval = -3;
							break;
						default:
							break;
					}
					logger.warn("{} response: {}", ConnectionType.getText(CONNECTION_TYPE), responseMessage);
			}
		} catch (final Exception ex) {
			logger.warn("{} error: {}", ConnectionType.getText(CONNECTION_TYPE), ex.getLocalizedMessage());
		} finally {
			// Runs on every path, including when constructing or connecting threw.
			UtilFns.closeQuietly(networkProtocol);
		}
	}
}

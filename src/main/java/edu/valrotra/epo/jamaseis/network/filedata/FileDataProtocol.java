package edu.valrotra.epo.jamaseis.network.filedata;

import edu.valrotra.epo.jamaseis.UI.streamview.StreamScreenShotImage;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.JamaseisByteArrayOutputStream;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ProtocolOutput;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ResponseType;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.Logger;

/**
 * Represents the client side file data protocol for a jAmaseis data source.
 * 
 * @see FileDataConnection
 * @see DataSource
 */
public class FileDataProtocol implements Closeable, ProtocolConst {
	private static final Logger logger = JamaseisLog.getLogger(FileDataProtocol.class);
	/**
	 * Also serves as the default message loop delay, giving one iteration per second.
	 */
	private static final int MILLIS_PER_SEC = 1000;

	private final IDataSource dataSource;

	/**
	 * Is <tt>true</tt> to confirm that the disconnect method has been called
	 * previously, or <tt>false</tt> if not.
	 */
	private boolean disconnected;

	/**
	 * The network protocol object managing the network connection for this
	 * object.
	 */
	private final NetworkProtocol networkProtocol;

	private final FileDataSubType fileDataSubType;

	private final ISourceProperties sourceProperties;

	/**
	 * Starts at 0, so the first loop iteration always sends a screenshot.
	 */
	private long lastScreenShotTime;

	/**
	 * Reused for every screenshot. It is reset before and after each one so one image's bytes
	 * never carry into the next.
	 */
	private final JamaseisByteArrayOutputStream outputStream = new JamaseisByteArrayOutputStream();

	/**
	 * The number of milliseconds to sleep after each iteration of the message
	 * loop.
	 * 
	 * @see java.lang.Thread#sleep(long)
	 */
	private long messageLoopDelay = MILLIS_PER_SEC;

	private final String logLabel;

	/**
	 * Constructs a file data network protocol object which connects a data
	 * source with a port on the jAmaseis network server.
	 * 
	 * @param dataSource
	 *            the data source for which file data is sent.
	 * @param fileDataSubType
	 *            the type of file data to send.
	 * @param networkProtocol
	 *            the connection object managing the network connection for this
	 *            object.
	 * 
	 * @see NetworkProtocol
	 */
	public FileDataProtocol(final IDataSource dataSource, final FileDataSubType fileDataSubType, final NetworkProtocol networkProtocol) {
		this.dataSource = dataSource;
		this.fileDataSubType = fileDataSubType;
		this.sourceProperties = dataSource.getSourceProperties();
		this.networkProtocol = networkProtocol;
		// Since this log object will be used on different threads, precompute the common part.
		logLabel = "(FileData-" + sourceProperties.getUniqueId() + ") ";
	}

	@Override
	public void close() throws IOException {
		networkProtocol.close();
	}

	/**
	 * Issues the standard disconnect message from the source (seismometer) to
	 * the network, if and only if the disconnect method has not been previously
	 * called, so that the disconnect message will be guaranteed to only get
	 * sent once.
	 * 
	 * @throws IOException
	 *             if the disconnect message could not be written.
	 */
	public void disconnect() throws IOException {
		if (!disconnected) {
			// The flag is set before writing, so a write that throws is not retried by a later
			// call.
			disconnected = true;
			final ProtocolOutput out = networkProtocol.getProtocolOutput();
			if (out != null) {
				// -1 is the disconnect marker. messageLoop uses -2 as its per-iteration marker.
				out.writeInt(-1);
			}
			logger.info("{}Source disconnected from jAmaseis network", logLabel);
		}
	}

	/**
	 * Calls the disconnect method, and then returns the return message for
	 * the given response type, reading the response type from the server
	 * if none is given.
	 * 
	 * @param response
	 *            the most recent response type received across the network
	 *            connection, or null.
	 * @return a return message object, whose status indicates the type of
	 *         return message received, and whose description gives a
	 *         human-readable form of the message.
	 * @throws IOException
	 *             an error occurred during the disconnect process.
	 */
	private ReturnMessage getResponse(ResponseType response) throws IOException, ConnectionClosedException {
		disconnect();
		// A null response means go read none, because output or input was unavailable. It is read
		// here, after the disconnect marker is sent.
		if (response == null) {
			response = networkProtocol.getResponseType();
		}
		return networkProtocol.getReturnMessage(response);
	}

	/**
	 * Connects to the jAmaseis server as a file data connection, sends the
	 * data subtype and the credentials of the source, and on success or
	 * warning enters the message loop.
	 * 
	 * @return a return message object, whose status indicates the type of
	 *         acknowledgement/confirmation the jAmaseis server port supplied, and
	 *         whose description gives a human-readable form of that status;
	 *         on a closed connection or an IO error, a CONNECTION_CLOSED
	 *         message.
	 */
	public ReturnMessage go() {
		try {
			ResponseType response = null;
			networkProtocol.connectAs(ConnectionType.FILE_DATA);
			final ProtocolOutput out = networkProtocol.getProtocolOutput();
			if (out == null) {
				logger.warn("{}sendStationInfo no output available", logLabel);
			} else {
				// Identifiy the data subtype
				out.writeInt(fileDataSubType.ordinal());
				// Username
				out.writeString(sourceProperties.getUniqueId());
				// Password
				out.writeString(sourceProperties.getPassword());
				// Done for right now...
				out.flush();
				// await response
				final ProtocolInput in = networkProtocol.getProtocolInput();
				if (in != null) {
					response = networkProtocol.getResponseType();
				}
			}
			// The loop also runs when no response was read. Any other response type skips the loop
			// and goes straight to disconnect.
			if (response == null
					|| response == ResponseType.SUCCESS ||
					response == ResponseType.WARNING) {
				messageLoop();
			}
			return getResponse(response);
		} catch (final ConnectionClosedException x) {
			return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED,
					"A connection closed exception was caught at the end of go: " + x);
		} catch (final IOException x) {
			return new ReturnMessage(ResponseMessage.CONNECTION_CLOSED,
					"An IOException was caught at the end of go: " + x);
		}
	}

	/**
	 * Returns true if the data source is still wanted, after checking the
	 * network connection, or false otherwise.
	 * 
	 * @return true if the data source is wanted, or false otherwise.
	 * @throws ConnectionClosedException
	 *             if the network connection has been closed.
	 */
	private boolean isWanted() throws ConnectionClosedException {
		if (dataSource.isWanted()) {
			// check throws ConnectionClosedException once the link has dropped, which ends the
			// loop through the catch in go.
			networkProtocol.check();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * While the data source is wanted, sends an image marker each iteration
	 * and, once per screenshot interval, a screenshot image of the data
	 * source, which is also saved locally if the screenshots folder exists.
	 * Does nothing if screenshots are disabled or the source is not a
	 * DataSource.
	 */
	private void messageLoop() throws ConnectionClosedException, IOException {
		final int screenShotInterval = dataSource.getSourceProperties().getScreenShotInterval();
		// The interval is compared with currentTimeMillis differences, so it is in milliseconds.
		// For example, 60000 sends one image per minute while the loop ticks every second.
		if (screenShotInterval > 0 && dataSource instanceof DataSource) {
			final DataSource theSource = (DataSource) dataSource;
			final ProtocolOutput out = networkProtocol.getProtocolOutput();
			if (out == null) {
				logger.warn("{}messageLoop no output available", logLabel);
			} else {
				File parent = JamaseisOptions.getInstance().getDataLocation("screenshots");
				// Screenshots are saved locally only if this folder already exists. It is not
				// created here.
				if (!parent.exists()) {
					parent = null;
				}
				while (isWanted()) {
					final long currentTime = System.currentTimeMillis();
					if (theSource != null) {
						// -2 is written on every iteration. Image bytes follow it only when the
						// interval has elapsed.
						out.writeInt(-2);
						if (currentTime - lastScreenShotTime >= screenShotInterval) {
							lastScreenShotTime = currentTime;
							outputStream.reset();
							final StreamScreenShotImage streamScreenShotImage = StreamScreenShotImage.createImage(theSource);
							if (streamScreenShotImage != null) {
								streamScreenShotImage.writeImage(outputStream);
								out.writeBytes(outputStream.getBuffer(), outputStream.size());
								if (parent != null) {
									streamScreenShotImage.saveScreenShot(parent, streamScreenShotImage.getScreenShotFileName());
								}
							} // else ignored (unlikely)
							outputStream.reset();
						}
						// Rechecked after the possibly slow screenshot, so an unwanted source
						// exits without waiting out the sleep.
						if (!isWanted()) {
							break;
						}
					}
					try {
						Thread.sleep(messageLoopDelay);
					} catch (final InterruptedException e) {
						// FileDataConnection interrupts this thread when the source becomes
						// unwanted, which ends the loop at once.
						break;
					}
				}
			}
		}
	}
}

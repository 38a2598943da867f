package edu.valrotra.epo.jamaseis.network.filedata;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ResponseMessage;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.logging.log4j.Logger;

/**
 * A FileDataConnection connects a single data source to the jAmaseis
 * network server for sending file data, reconnecting while the source is
 * wanted.
 * 
 * @see FileDataProtocol
 */
public class FileDataConnection implements Runnable, TimeConstants {
	private static final Logger logger = JamaseisLog.getLogger(FileDataConnection.class);

	/**
	 * The source of the seismic data to connect to the network port.
	 */
	private final IDataSource dataSource;

	private final String logLabel;

	private final FileDataSubType fileDataSubType;

	/**
	 * Constructs a file data connection object, prepared to connect the
	 * given seismic data source to the jAmaseis network server port when run.
	 * 
	 * @param dataSource
	 *            the source of seismic data to connect.
	 * @param fileDataSubType
	 *            the type of file data to send.
	 * 
	 * @see #run()
	 */
	public FileDataConnection(final IDataSource dataSource, FileDataSubType fileDataSubType) {
		this.dataSource = dataSource;
		this.fileDataSubType = fileDataSubType;
		// Since this log object will be used on different threads, precompute the common part.
		logLabel = "(FileData-" + dataSource.getSourceProperties().getUniqueId().toString() + ") ";
	}

	/**
	 * Runs in its own thread to connect the data source to the server and run
	 * the file data protocol, reconnecting after the reconnect time for as
	 * long as the data source is wanted. An unregistered user name or bad
	 * password ends the connection attempts.
	 */
	@Override
	public void run() {
		/*
		 * Interrupt this thread when the data source becomes unwanted, so an
		 * unwanted connection can quickly die.
		 */
		if (dataSource instanceof Observable) {
			// Captured here because update runs on whichever thread notifies the observers, not on
			// this one.
			final Thread thread = Thread.currentThread();
			final Observer observer = new Observer() {

				@Override
				public void update(final Observable o, final Object arg) {
					if (arg == DataSource.updateType.UNWANTED) {
						// The interrupt wakes the reconnect sleep below or the message loop sleep
						// in FileDataProtocol, and both then stop.
						thread.interrupt();
					}
				}

			};
			((Observable) dataSource).addObserver(observer);
		} // else disconnection is out of reach so existing timeouts will do...
		final Options options = dataSource.getOptions();
		AddressInfo serverAddress = options.getServerAddress();
		// The delay is in milliseconds and stays the same for every attempt. For example, 30000 is
		// logged as 30 seconds.
		int curReconnectTime = options.getReconnectTime();
		do {
			FileDataProtocol fileDataProtocol = null;
			logger.info("{}Attempting to connect to {}", logLabel, serverAddress);
			ReturnMessage returnMessage = null;
			try {
				fileDataProtocol = new FileDataProtocol(dataSource, fileDataSubType, new NetworkProtocol(options));
				returnMessage = fileDataProtocol.go();
				final ResponseMessage responseMessage = returnMessage.getResponseMessage();
				switch (responseMessage) {
					// A rejected user name or password would fail the same way on every retry, so
					// the thread ends without reconnecting.
					case USERNAME_NOT_REGISTERED:
					case BAD_PASSWORD:
						logger.warn("{}Return of Sender Procol: {}", logLabel, responseMessage);
						return;
					default:
						logger.info("{}Return of Sender Procol: {}", logLabel, responseMessage);
						logger.info("{}The associated message with the return is: {}", logLabel, returnMessage.getMessage());
						break;
				}
			} catch (final Exception ex) {
				logger.warn("Connection error, file data for {}", dataSource.getUniqueId(), ex);
			} finally {
				// Disconnect runs before close so the -1 marker is written while the connection is
				// still open. It does nothing if go already sent it.
				if (fileDataProtocol != null) {
					try {
						fileDataProtocol.disconnect();
					} catch (final IOException e) {
						// ignored
					}
					UtilFns.closeQuietly(fileDataProtocol);
				}
			}
			// Skips the wait once the source is dropped. An interrupt during the sleep falls
			// through to the loop condition, which then ends the loop.
			if (dataSource.isWanted()) {
				try {
					logger.info("{}Waiting {} seconds before trying to reconnect to {}.", logLabel
							, curReconnectTime / 1000L, options.getServerAddress());
					Thread.sleep(curReconnectTime);
				} catch (final InterruptedException e1) {
					// ignored
				}
			}
		} while (dataSource.isWanted());

	}
}

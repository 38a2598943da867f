/*
 * Static helpers shared by the DataLink code. They build a DataLinkClient from the server options,
 * connect it with the extra checks a writer needs, and supply a log4j logger. They also supply an
 * adapter that routes the DataLink library's java.util.logging-level messages into that logger.
 * Both loggers live in a holder class that is initialised on first use.
 */
package edu.valrotra.epo.jamaseis.datalink;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;
import edu.valrotra.epo.libdali.DataLinkClient;
import edu.valrotra.epo.libdali.DataLinkConst;
import edu.valrotra.epo.libdali.DataLinkProperties;
import edu.valrotra.epo.libdali.DataLinkPropertiesKey;
import edu.valrotra.epo.libdali.DataLinkUtils;
import edu.valrotra.epo.libdali.IDataLinkLogger;

import java.util.logging.Level;

import org.apache.logging.log4j.Logger;

public class DataLinkUtilFns extends DataLinkUtils implements DataLinkConst {

	/**
	 * Holder idiom: the JVM initialises this nested class on first access, once and thread-safely.
	 * The adapter reads LOGGER only when a message is logged, so the order of the two fields does
	 * not matter.
	 */
	private static class DataLinkLoggerHolder {
		private static final IDataLinkLogger DATALINK_LOGGER = new IDataLinkLogger() {
			public void log(Level level, String msg) {
				// The java.util.logging level is translated by JamaseisLog.getLevel, with TRACE
				// given as its second argument.
				org.apache.logging.log4j.Level priority = JamaseisLog
						.getLevel(level, org.apache.logging.log4j.Level.TRACE);
				LOGGER.log(priority, msg);
			}

			public void log(Level level, String msg, Throwable thrown) {
				org.apache.logging.log4j.Level priority = JamaseisLog
						.getLevel(level, org.apache.logging.log4j.Level.TRACE);
				LOGGER.log(priority, msg, thrown);
			}
		};

		private static final Logger LOGGER = JamaseisLog
				.getLogger("edu.valrotra.epo.jamaseis.miniseed");
	}

	/**
	 * Each step runs only if the one before it succeeded. For writing, the server must also grant
	 * write permission and accept packets of at least 512 bytes, the usual miniSEED record size.
	 */
	public static boolean connect(DataLinkClient dlc, boolean writeFlag) {
		// Short-circuits: exchangeIDs runs only after connect returns true, and the permission and
		// size checks run only when writeFlag is set.
		return dlc.connect() && !dlc.exchangeIDs().isError()
				&& (!writeFlag || (dlc.isWritePerm() && (dlc.getMaxPktSize() >= 512)));
	}

	public static DataLinkClient createDataLinkClient(
			ServerOptionsManager serverOptions, Class clazz) {
		// The client is named after the caller's simple class name, for example "DataLinkSender".
		DataLinkClient dlc = new DataLinkClient(clazz.getSimpleName(),
				getDataLinkLogger());
		DataLinkProperties dlp = dlc.getDataLinkProperties();
		String addressText = serverOptions.getDataLinkAddressText();
		// Only the address and I/O timeout are set here; the client is neither initialised nor
		// connected, which callers must do next.
		dlp.setProperty(DataLinkPropertiesKey.ADDRESS, addressText);
		// The timeout is stored as decimal text because properties are set as strings.
		String timeoutText = Integer.toString(serverOptions
				.getDataLinkIOtimeout());
		dlp.setProperty(DataLinkPropertiesKey.IOTIMEOUT, timeoutText);
		return dlc;
	}

	public static IDataLinkLogger getDataLinkLogger() {
		return DataLinkLoggerHolder.DATALINK_LOGGER;
	}

	public static Logger getLogger() {
		return DataLinkLoggerHolder.LOGGER;
	}
}

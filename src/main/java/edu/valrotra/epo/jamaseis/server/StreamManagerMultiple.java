/*
 * Routes stream requests to one of up to two stream managers chosen at construction: a local one
 * built from the streams file and a SeedLink one enabled by the receiver SeedLink types option. An
 * empty manager is the fallback when neither exists. getStream picks a manager by the key after
 * the first space in the station ID, while getServerOptions and both getStreams methods always use
 * the default. init, start and stop fan out to every mapped manager when the map has entries, and
 * otherwise go only to the default. The map contents and the default are fixed once the
 * constructor returns.
 */
package edu.valrotra.epo.jamaseis.server;

import com.fendalia.slinkutil.IMiniSeedMessageProcessor;

import edu.valrotra.epo.jamaseis.common.BitFlags;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.network.ProtocolConst;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

public class StreamManagerMultiple implements ProtocolConst, StreamManager, TextConstants {

	private static final Logger serverLogger = JamaseisServer.getLogger();

	/**
	 * The local manager when the streams file exists, otherwise the SeedLink manager, otherwise an
	 * empty manager, so it is never null after the constructor.
	 */
	private final StreamManager streamManagerDefault;
	private final Map<String, StreamManager> streamManagerMap;

	public StreamManagerMultiple(final File streamsImpFile, final ServerOptionsManager serverOptions, final IMiniSeedMessageProcessor miniSeedMessageProcessor) {
		
		StreamManager myStreamManagerDefault = null;
		
		// Local StreamManager (optional)
		if (streamsImpFile == null || !streamsImpFile.exists()) {
			// The immutable empty map cannot take entries, which is why the SeedLink manager below
			// is put only into a non-empty map; here it becomes the default instead.
			this.streamManagerMap = Collections.emptyMap();
			serverLogger.info("No Stream Manager configuration found ({})", streamsImpFile);
			
		} else {
			final StreamManager streamManagerImp = new StreamManagerImp(streamsImpFile, serverOptions, miniSeedMessageProcessor);
			myStreamManagerDefault = streamManagerImp;
			
			// The empty key selects the local manager, so a station ID ending in one space, such
			// as "ABC ", is routed here.
			final String key = "";
			this.streamManagerMap = new ConcurrentHashMap<String, StreamManager>();
			this.streamManagerMap.put(key, streamManagerImp);
		}

		// Remote SeedLink data source (optional)
		StreamManager streamManagerSeedLink = null;
		
		final String types = serverOptions.getReceiverSeedLinkTypes();
		
		// This is a substring test, so any types value that contains these three letters enables
		// the SeedLink manager.
		if (types.contains("DMC")) {
			final String key = "DMC";
			streamManagerSeedLink = new StreamManagerSeedLink(serverOptions);
			
			if (!this.streamManagerMap.isEmpty()) {
				this.streamManagerMap.put(key, streamManagerSeedLink);
			}
			
			if (myStreamManagerDefault == null) {
				myStreamManagerDefault = streamManagerSeedLink;
			}
		}
		
		if (streamManagerSeedLink == null) {
			serverLogger.info("No receiverseedlinktypes found ({})", serverOptions.getReceiverSeedLinkTypes());
		}
		
		// Null-object check
		if (myStreamManagerDefault == null) {
			myStreamManagerDefault = new StreamManagerEmpty(serverOptions);
		}

		this.streamManagerDefault = myStreamManagerDefault;
	}

	public ServerOptionsManager getServerOptions() {
		return this.streamManagerDefault.getServerOptions();
	}
	
	/**
	 * Get Stream, creating it if required
	 * @param stationID format <sta> [<key>]
	 * @param startTime start time
	 * @return the Stream or null
	 */
	public Stream getStream(String stationID, final long startTime) {
		Stream stream = null;
		StreamManager streamManager = null;

		// Example: "ABC DMC" gives station "ABC" and key "DMC", while "ABC" with no space keeps
		// the whole string and goes to the default. Only the first space splits, so "A B C" gives
		// key "B C".
		int pos = stationID.indexOf(' ');
		if (pos >= 0) {
			final String key = stationID.substring(pos + 1);
			stationID = stationID.substring(0, pos);
			if (!this.streamManagerMap.isEmpty()) {
				streamManager = this.streamManagerMap.get(key);
			}
		}
		
		// An unknown key also falls back to the default, which receives only the station part
		// without the key.
		if (streamManager == null) {
			// use default stream manager
			streamManager = this.streamManagerDefault;
		}

		if (streamManager != null) {
			stream = streamManager.getStream(stationID, startTime);
		}

		return stream;
	}

	public List<Stream> getStreams() {
		return this.streamManagerDefault.getStreams();
	}

	public List<Stream> getStreams(final BitFlags streamTypeBitFlags, final List<Stream> list) {
		// use default stream manager
		return this.streamManagerDefault.getStreams(streamTypeBitFlags, list);
	}

	public String init() {
		String msg = null;
		
		// A non-empty map already holds the default local manager, so the default is not called
		// twice. Messages are joined with newlines, and null is returned when every manager
		// returned null or an empty string.
		if (!this.streamManagerMap.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			for (final StreamManager streamManager : this.streamManagerMap.values()) {
				// returns null or an error message
				msg = streamManager.init();
				if (msg != null && !msg.isEmpty()) {
					if (sb.length() > 0) {
						sb.append('\n');
					}
					sb.append(msg);
				}
			}
			msg = null;
			if (sb.length() > 0) {
				msg = sb.toString();
			}
		} else {
			// use default stream manager
			// returns null or an error message
			msg = this.streamManagerDefault.init();
		}
		
		return msg;
	}

	public void start() {
		if (!this.streamManagerMap.isEmpty()) {
			for (final StreamManager streamManager : this.streamManagerMap.values()) {
				streamManager.start();
			}
		} else {
			// use default stream manager
			this.streamManagerDefault.start();
		}
	}

	public void stop() {
		if (!this.streamManagerMap.isEmpty()) {
			for (final StreamManager streamManager : this.streamManagerMap.values()) {
				streamManager.stop();
			}
		} else {
			// use default stream manager
			this.streamManagerDefault.stop();
		}
	}
}

/*
 * Background worker that asks StreamRequester for remote streams and turns each StreamInfo into a
 * RemoteSource. It copies the stream's descriptive fields and marks only REMOTE_AVAILABLE streams
 * as online. Its owner reads the result through getSources once the worker is done.
 */
package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.setupwizard.RemoteSource;
import edu.valrotra.epo.jamaseis.network.streamRequester.StreamRequester;
import edu.valrotra.epo.jamaseis.server.StreamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * RemoteSourceGenerator searches for remote sources and is controlled by
 * RemoteSourceProgressDialog in a separate thread.
 */
public final class RemoteSourceGenerator extends SwingWorker<Void, Void> {
	/**
	 * Begins as the immutable empty list, so getSources returns an empty list, not null, before
	 * the run or when no stream list comes back.
	 */
	private List<RemoteSource> remoteSourceList = Collections.emptyList();

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Void doInBackground() {
		final List<StreamInfo> streamInfoList = StreamRequester
				.getStreams(StreamRequester.REMOTE_STREAM_TYPE_BIT_FLAGS);
		if (streamInfoList == null)
			return null;

		// A new list sized to the stream count replaces the empty placeholder.
		remoteSourceList = new ArrayList<RemoteSource>(streamInfoList.size());

		for (StreamInfo info : streamInfoList) {
			final RemoteSource source = new RemoteSource();
			source.setName(info.getName());
			source.setStationID(info.getUniqueId());
			source.setLocation(info.getLocation());
			source.setLatitude(info.getLatitude());
			source.setLongitude(info.getLongitude());
			source.setDeviceType(info.getDeviceType());

			// Determine the status of the stream.
			switch (info.getStreamType()) {
			case REMOTE_AVAILABLE:
				source.setOnline(true);
				break;
			default:
				break;
			}

			remoteSourceList.add(source);
		}

		return null;
	}

	/**
	 * Returns the List of RemoteSource objects discovered.
	 * 
	 * @return List<RemoteSource>
	 */
	public List<RemoteSource> getSources() {
		// This is the same list object the worker fills, so it should be read after the worker
		// finishes.
		return remoteSourceList;
	}
}

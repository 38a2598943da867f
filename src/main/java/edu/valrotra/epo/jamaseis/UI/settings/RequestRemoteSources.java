/*
 * Background worker that refills the available and unavailable stream list models from a single
 * StreamRequester request for remote streams. Each stream goes to the model matching its reported
 * type unless its unique ID is in ids, and both models are then sorted. Both models stay in
 * forced-empty mode from before they are cleared until after the refill, and the worker's DONE
 * state is what RemoteSourceConfiguration waits on to close its progress dialog.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.network.streamRequester.StreamRequester;
import edu.valrotra.epo.jamaseis.server.StreamInfo;

import java.util.List;

import javax.swing.SwingWorker;

public final class RequestRemoteSources extends SwingWorker<Void, Void> {
    private final StreamListModel availableStreamsModel;
    private final List<String> ids;
    private final StreamListModel unavailableStreamsModel;

    public RequestRemoteSources(List<String> ids, StreamListModel availableStreamsModel, StreamListModel unavailableStreamsModel) {
        this.ids = ids;
        this.availableStreamsModel = availableStreamsModel;
        this.unavailableStreamsModel = unavailableStreamsModel;
    }

    private void addStreams() {
        // One request using the remote bit flags returns both available and unavailable streams.
        List<StreamInfo> streamInfoList = StreamRequester.getStreams(StreamRequester.REMOTE_STREAM_TYPE_BIT_FLAGS);

        // A null result leaves both models cleared; control still returns to doInBackground, which
        // turns forced-empty mode off.
        if (streamInfoList == null) {
            return;
        }

        for (StreamInfo streamInfo : streamInfoList) {
            if (ids.contains(streamInfo.getUniqueId())) {
                continue;
            }

            switch (streamInfo.getStreamType()) {
                case REMOTE_AVAILABLE:
                    availableStreamsModel.add(streamInfo);
                    // Without this break, an available stream would also fall through into the
                    // unavailable model.
                    break;

                case REMOTE_UNAVAILABLE:
                    // Streams of any other type are left out of both lists.
                    unavailableStreamsModel.add(streamInfo);
            }
        }
        availableStreamsModel.sort();
        unavailableStreamsModel.sort();
    }

    @Override
    protected Void doInBackground() {
        availableStreamsModel.setForcedEmpty(true);
        unavailableStreamsModel.setForcedEmpty(true);

        availableStreamsModel.clear();
        unavailableStreamsModel.clear();

        addStreams();

        availableStreamsModel.setForcedEmpty(false);
        unavailableStreamsModel.setForcedEmpty(false);

        return null;
    }
}

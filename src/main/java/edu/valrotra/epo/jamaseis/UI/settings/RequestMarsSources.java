/*
 * Background worker that refills one list model with MARS streams fetched from StreamRequester. It
 * leaves out any stream whose unique ID is in ids and sorts the result. The model stays in
 * forced-empty mode from before the clear until after the refill.
 */
package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.network.streamRequester.StreamRequester;
import edu.valrotra.epo.jamaseis.server.StreamInfo;

import java.util.List;

import javax.swing.SwingWorker;

public class RequestMarsSources extends SwingWorker<Void, Void> {
    private final List<String> ids;
    private final StreamListModel streamsModel;

    public RequestMarsSources(List<String> ids, StreamListModel streamsModel) {
        this.ids = ids;
        this.streamsModel = streamsModel;
    }

    private void addStreams() {
        List<StreamInfo> streamInfoList = StreamRequester.getStreams(StreamType.MARS);

        // With no list returned, the model stays cleared, and forced-empty mode is still turned
        // off by doInBackground.
        if (streamInfoList == null) {
            return;
        }

        for (StreamInfo streamInfo : streamInfoList) {
            if (ids.contains(streamInfo.getUniqueId())) {
                continue;
            }

            // Only entries reporting the MARS type are added; every other type is dropped.
            switch (streamInfo.getStreamType()) {
                case MARS:
                    streamsModel.add(streamInfo);
            }
        }
        streamsModel.sort();
    }

    @Override
    protected Void doInBackground() {
        streamsModel.setForcedEmpty(true);
        streamsModel.clear();
        addStreams();
        streamsModel.setForcedEmpty(false);

        return null;
    }
}

/*
 * Retrieves partial DMC source descriptions matching the given query parameters on a worker
 * thread. DMCProgressDialog.getPartialSources starts it inside a modal progress dialog and returns
 * an empty list if the user cancels or get() throws.
 */
package edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs;

import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.QueryParameters;

import java.util.List;

import javax.swing.SwingWorker;

final class PartialSourcesWorker extends SwingWorker<List<PartialDmcSource>, Void> {

    private final QueryParameters queryParams;

    private final DmcCommunication dmcCommunication;

    public PartialSourcesWorker(final QueryParameters queryParams, final DmcCommunication dmcCommunication) {
        this.queryParams = queryParams;
        this.dmcCommunication = dmcCommunication;
    }

    @Override
    protected List<PartialDmcSource> doInBackground() {
        return dmcCommunication.getListOfSources(queryParams);
    }

}

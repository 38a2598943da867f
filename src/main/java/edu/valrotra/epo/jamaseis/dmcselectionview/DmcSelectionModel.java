/*
 * Observable state for choosing a source: the query parameters, a source database and the selected
 * source with its online flag. Each setter notifies observers with a ChangeType, so listeners can
 * tell a new query apart from a new selection.
 */
package edu.valrotra.epo.jamaseis.dmcselectionview;

import edu.valrotra.epo.jamaseis.common.ObservableBasic;

public final class DmcSelectionModel extends ObservableBasic {

    public static enum ChangeType {

        QUERY_PARAMETERS,
        SOURCE_SELECTION
    }
    private DmcSourceDatabase database;
    private QueryParameters queryParams;
    private DmcSource selectedSource = DmcSource.NONE;
    private boolean selectedOnline = false;

    public DmcSelectionModel(QueryParameters queryParams) {
        this.queryParams = queryParams;
        this.database = new DmcSourceDatabase();
    }

    public DmcSourceDatabase getDatabase() {
        return this.database;
    }

    public QueryParameters getQueryParameters() {
        return this.queryParams;
    }

    public DmcSource getSelectedSource() {
        return this.selectedSource;
    }

    public boolean isSelectedOnline() {
        return this.selectedOnline;
    }

    /**
     * The parameters are stored without a null check or copy before observers are told.
     */
    public void setQueryParameters(QueryParameters params) {
        this.queryParams = params;
        this.notifyObservers(ChangeType.QUERY_PARAMETERS);
    }

    /**
     * Null becomes NONE, so getSelectedSource never returns null; observers are notified even if
     * the selection has not changed.
     */
    public void setSelectedSource(DmcSource selectedDmcSource, boolean isOnline) {
        if (selectedDmcSource == null) {
            selectedDmcSource = DmcSource.NONE;
        }
        this.selectedSource = selectedDmcSource;
        this.selectedOnline = isOnline;
        this.notifyObservers(ChangeType.SOURCE_SELECTION);
    }
}

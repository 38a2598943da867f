/*
 * Represents a data source whose data comes from a remote station. It supplies a remote info
 * panel, reports the type "Remote", and answers true to isRemoteSource. It asks the base class for
 * its data form with REMOTE_RAW as the fallback.
 */
package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.UI.streamview.RemoteSourceInfoPanel;
import edu.valrotra.epo.jamaseis.UI.streamview.SourceInfoPanel;
import edu.valrotra.epo.jamaseis.datamanager.JamaseisDataManager;
import edu.valrotra.epo.jamaseis.datamanager.dataform.DataForm;
import edu.valrotra.epo.jamaseis.streamview.receiver.ReceiverStatus;

public class RemoteDataSource extends DataSource implements ReceiverStatus {

    public RemoteDataSource(RemoteSourceProperties remoteSourceProperties, JamaseisDataManager jDataManager, DataForm dataForm) {
        super(jDataManager, remoteSourceProperties, dataForm);
    }

    @Override
    public SourceInfoPanel createSourceInfoPanel() {
        return new RemoteSourceInfoPanel(this);
    }

    @Override
    public DataForm getDataForm() {
        return super.getDataForm(DataForm.REMOTE_RAW);
    }

    /**
     * The cast depends on the properties handed to the constructor, which are typed
     * RemoteSourceProperties.
     */
    public final RemoteSourceProperties getRemoteSourceProps() {
        return (RemoteSourceProperties) getSourceProperties();
    }

    @Override
    public String getSourceType() {
        return "Remote";
    }

    @Override
    public boolean isRemoteSource() {
        return true;
    }
}

package edu.valrotra.epo.jamaseis.UI.settings;

import edu.valrotra.epo.jamaseis.UI.SwingWorkerResult;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionChecker;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import javax.swing.SwingWorker;

/**
 * Query the specified server for its name, version and see if its
 * compatible with us.
 */
public class ServerStatusWorker extends SwingWorker<SwingWorkerResult<ServerStatus>, Void> {

    /**
     * Any exception during the check, not only a failed connection, is reported as NOTJAMASEIS
     * with the exception attached. ERROR never comes from this worker.
     */
    protected final SwingWorkerResult<ServerStatus> doInBackground() {
        try {
            VersionChecker versionChecker = new VersionChecker();
            // checkVersion catches a failed connection itself and reports it as the error message.
            String error = versionChecker.checkVersion(JamaseisOptions.getInstance()).getErrorMessage();
            if (error != null)
                return new SwingWorkerResult<ServerStatus>(ServerStatus.NOTJAMASEIS, new Exception(error));

            if(versionChecker.isCompatible())
                return new SwingWorkerResult<ServerStatus>(ServerStatus.JAMASEIS);
            else
                return new SwingWorkerResult<ServerStatus>(ServerStatus.NOTCOMPATIBLEJAMASEIS);

        } catch (Exception ex) {
            return new SwingWorkerResult<ServerStatus>(ServerStatus.NOTJAMASEIS, ex);
        }
    }

}

package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.amaseis.AmaSeisData;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;
import java.io.File;

/**
 * A dialog which displays progress text while a check of AmaSeis data is performed.
 */
public class AmaSeisDataCheckDialog extends WizardWorkerDialog<AmaSeisData, Void>
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Displays a progress dialog while searching the specified directory for AmaSeis data.
     * @param directory directory or {@code null} if the default directory should be searched
     * @param parent parent component
     * @param amaSeisData AmaSeisData instance to check
     * @return AmaSeisData instance if successful or <code>null</code> if an error occurred or the user canceled
     */
    public static AmaSeisData execute(AmaSeisData amaSeisData, File directory, Component parent)
    {
        AmaSeisDataCheckWorker worker = new AmaSeisDataCheckWorker(amaSeisData, directory);
        AmaSeisDataCheckDialog dialog = new AmaSeisDataCheckDialog(worker, parent);
        // The worker is started before the dialog is shown, so the check is already running when
        // setVisible is called; the results are read only after setVisible returns.
        worker.execute();
        dialog.setVisible(true);
        return dialog.getResults();
    }

    /**
     * Constructs a dialog with the specified worker.
     * @param worker worker
     * @param parent parent component
     */
    private AmaSeisDataCheckDialog(AmaSeisDataCheckWorker worker, Component parent)
    {
        // The title is the localized checking text followed by an ellipsis, the same text the
        // import panel puts in its status field before a check.
        super(worker, TextHandler.getInstance().get("WIZ_AMASEIS_CHECKING") + "...", parent);
    }
}

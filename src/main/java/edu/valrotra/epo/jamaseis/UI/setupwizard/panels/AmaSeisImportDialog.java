package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.amaseis.AmaSeisData;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;

/**
 * A dialog which displays progress text while AmaSeis data files are imported.
 */
public class AmaSeisImportDialog extends WizardWorkerDialog<AmaSeisData, Void>
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Imports the specified AmaSeis data and displays a progress dialog.
     * @param amaSeisData AmaSeis data to import
     * @param parent parent component
     * @return AmaSeisData instance if successful or {@code null} if an error occurred or the user canceled
     */
    public static AmaSeisData execute(AmaSeisData amaSeisData, Component parent)
    {
        AmaSeisImportWorker worker = new AmaSeisImportWorker(amaSeisData);
        AmaSeisImportDialog dialog = new AmaSeisImportDialog(worker, parent);
        // The worker is started before the dialog is shown; the results are read only after
        // setVisible returns.
        worker.execute();
        dialog.setVisible(true);
        return dialog.getResults();
    }

    /**
     * Constructs a dialog with the specified worker.
     * @param worker worker
     * @param parent parent component
     */
    private AmaSeisImportDialog(AmaSeisImportWorker worker, Component parent)
    {
        // The title is the localized importing text followed by an ellipsis.
        super(worker, TextHandler.getInstance().get("WIZ_AMASEIS_IMPING") + "...", parent);
    }
}

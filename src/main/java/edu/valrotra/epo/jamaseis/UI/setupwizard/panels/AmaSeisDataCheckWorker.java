package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.amaseis.AmaSeisData;

import java.io.File;

/**
 * Background worker to check for AmaSeis data files.
 */
public class AmaSeisDataCheckWorker extends WizardWorker<AmaSeisData,Void>
{
    /**
     * AmaSeis data
     */
    private final AmaSeisData amaSeisData;

    /**
     * AmaSeis data directory
     */
    private final File dir;

    /**
     * Constructs an AmaSeis data check worker with the specified AmaSeis data and check directory.
     * @param amaSeisData AmaSeis data
     * @param dir directory to check or {@code null} if the default should be used
     */
    public AmaSeisDataCheckWorker(AmaSeisData amaSeisData, File dir)
    {
        this.amaSeisData = amaSeisData;
        this.dir = dir;
    }

    /**
     * Searches for AmaSeis data.
     * @return AmaSeisData instance with updated file list
     */
    @Override
    protected AmaSeisData doInBackground()
    {
        // An explicit directory always wins. Without one, the default search runs only when source
        // properties are set; otherwise the data is returned unchanged.
        if (dir != null)
        {
            amaSeisData.findAmaSeisFiles(dir);
        }
        else if (amaSeisData.getSourceProperties() != null)
        {
            amaSeisData.findAmaSeisFiles();
        }
        return amaSeisData;
    }
}

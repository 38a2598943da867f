package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.amaseis.AmaSeisData;
import edu.valrotra.epo.jamaseis.amaseis.AmaSeisDataException;
import edu.valrotra.epo.jamaseis.amaseis.AmaSeisFile;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Background worker to import an AmaSeis directory.
 */
public class AmaSeisImportWorker extends WizardWorker<AmaSeisData,Void>
{
    /**
     * The logger
     */
    private static final Logger logger = JamaseisLog.getLogger(AmaSeisImportWorker.class);

    /**
     * AmaSeis data to import
     */
    private final AmaSeisData amaSeisData;

    /**
     * The AmaSeis file object used to process files
     */
    private final AmaSeisFile amaSeisFile = new AmaSeisFile();

    /**
     * True to skip existing SAC files or false to overwrite them
     */
    private final boolean skipExisting = true;

    /**
     * Constructs an AmaSeis data import worker with the specified AmaSeis data.
     * @param amaSeisData AmaSeis data
     */
    public AmaSeisImportWorker(AmaSeisData amaSeisData)
    {
        this.amaSeisData = amaSeisData;
    }

    /**
     * Converts AmaSeis files into SAC files.
     * @return AmaSeisData instance
     */
    @Override
    protected AmaSeisData doInBackground()
    {
        ISourceProperties sourceProperties = this.amaSeisData.getSourceProperties();
        // Without source properties, no files are converted and the data is returned unchanged.
        if (sourceProperties != null)
        {
            List<File> amaSeisFiles = this.amaSeisData.getFiles();
            this.setProgressSize(amaSeisFiles.size());
            for (int i = 0; i < amaSeisFiles.size(); i++)
            {
                load(sourceProperties, amaSeisFiles.get(i));
                // The index is set after the file is processed, so index i means that files 0
                // through i are done.
                this.setProgressIndex(i);
            }
        }
        return this.amaSeisData;
    }

    /**
     * Loads the specified file and creates a corresponding SAC file.
     * @param sourceProperties source properties
     * @param file file to load
     */
    private void load(ISourceProperties sourceProperties, File file)
    {
        SacFile sacFile;
        try
        {
            // load the file into the AmaSeisFile instance
            this.amaSeisFile.load(file);

            logger.info("loaded AmaSeis file ({})", file);
        }
        catch (AmaSeisDataException ade)
        {
            logger.warn("error loading AmaSeis file ({}):{}", file, ade.getMessage());
            return;
        }
        catch(IOException ioe)
        {
            logger.warn("error loading AmaSeis file ({}):{}", file, ioe.getMessage());
            return;
        }

        try
        {
            // With skipExisting true, an existing SAC file is not overwritten; isModified false
            // reports that case.
            sacFile = this.amaSeisFile.openFile(sourceProperties, this.skipExisting);
            if (!sacFile.isModified())
            {
                logger.info("SAC file already exists: {}", sacFile);
            }
            else
            {
                logger.info("SAC file created: {}", sacFile);
            }
        }
        catch (Exception e)
        {
            logger.warn("error creating SAC file (" + file + ")", e);
            return;
        }
    }
}

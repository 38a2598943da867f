/*
 * Serves the program's version from version/version.dat through one lazily created manager. The
 * manager caches the parsed file and rereads it only when the file's modification time changes,
 * logging read failures and keeping the previous information.
 */
package edu.valrotra.epo.jamaseis.version;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

public class VersionManager
{
    private static final Logger logger = JamaseisLog.getLogger(VersionManager.class);

    private static final File versionFile = new File("version/version.dat");
    private static VersionManager versionManager = null;

    public static String getRevisionText()
    {
        return "jAmaseis version " + getVersion();
    }

    public static String getVersion()
    {
        return getVersionManager().getVersionInformation().getVersion();
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static VersionManager getVersionManager()
    {
        if (versionManager == null)
        {
            versionManager = new VersionManager();
        }
        return versionManager;
    }
    /**
     * Starts as the unknown version, which is returned until the file is read successfully.
     */
    private VersionInformationExtended _versionInformation = new VersionInformationExtended();
    /**
     * Zero matches what File.lastModified returns for a missing file, so with no file the unknown
     * version is returned without an attempt to read.
     */
    private long _versionLastModified = 0;

    /**
     * Returns the version information, reloading the version file only when
     * its modification time has changed.
     */
    public synchronized VersionInformationExtended getVersionInformation()
    {
        long lastModified = versionFile.lastModified();
        if (this.getVersionLastModified() == lastModified)
        {
            return _versionInformation;
        }
        FileReader reader = null;
        Properties properties = new Properties();
        try
        {
            reader = new FileReader(versionFile);
            properties.load(reader);
            _versionInformation = new VersionInformationExtended(properties);
        }
        catch (Exception ex)
        {
            logger.warn("Version file could not be read: {}", ex.getMessage());
        }
        finally
        {
            // Recording the time even on failure keeps an unreadable file from being retried on
            // every call until it changes again.
            _versionLastModified = lastModified;
            UtilFns.closeQuietly(reader);
        }
        return _versionInformation;
    }

    public synchronized long getVersionLastModified()
    {
        return _versionLastModified;
    }

}

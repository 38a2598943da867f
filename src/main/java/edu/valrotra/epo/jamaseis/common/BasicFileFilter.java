/*
 * Filters files by extension for both the FileFilter and FilenameFilter interfaces. A name passes
 * when it does not start with a dot, contains no tilde and has the configured extension.
 * accept(File) also rejects hidden files and, when the acceptDir flag is set, admits directories
 * whose names do not match. Any exception during a check is logged and counts as a rejection.
 */
package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

import org.apache.logging.log4j.Logger;

public class BasicFileFilter implements FileFilter, FilenameFilter {
    private static final Logger log = JamaseisLog.getLogger(BasicFileFilter.class);

    public static String getFilesOnlyText() {
        return TextHandler.getInstance().get("FILES_ONLY");
    }

    public static File[] listFiles(File directory, String fileExtension) {
        // The cast picks the FileFilter overload of listFiles, which would otherwise be ambiguous
        // because this class implements both filter interfaces; the extension doubles as the
        // description.
        return directory.listFiles((FileFilter) new BasicFileFilter(fileExtension, fileExtension));
    }
    private boolean acceptDir = false;

    private final String description;

    private final String fileExtension;

    public BasicFileFilter(String fileExtension) {
        // The description is the extension followed by the localized FILES_ONLY text.
        this(fileExtension, fileExtension + " " + getFilesOnlyText());
    }

    public BasicFileFilter(String fileExtension, String description) {
        this.fileExtension = fileExtension;
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        try {
            // hidden files are never accepted
            if (f.isHidden()) {
                return false;
            }
            // A directory whose name matches the extension is accepted here even when acceptDir is
            // false.
            if (accept(f.getName())) {
                return true;
            }
            if (!this.acceptDir) {
                return false;
            }
            // Reached only with acceptDir set, so a non-matching plain file is still rejected.
            if (!f.isDirectory()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.warn(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        try {
            if (!accept(name)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.warn(e.getMessage());
            return false;
        }
    }

    protected boolean accept(String name) {
        if (name.startsWith(".")) {
            return false;
        }
        if (name.contains("~")) {
            // skip backup or temporary names containing a tilde
            return false;
        }
        // The extension test itself is left to UtilFns.hasFileExtension.
        return UtilFns.hasFileExtension(name, this.fileExtension);
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isAcceptDir() {
        return this.acceptDir;
    }

    public void setAcceptDir(boolean acceptDir) {
        this.acceptDir = acceptDir;
    }
}

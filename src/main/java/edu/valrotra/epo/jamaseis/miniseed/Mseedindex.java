/*
 * Runs an external index script through SystemRun with "add", "remove" or "update" and a file's
 * absolute path, then lets a periodic summary step run. The summary step first refreshes the local
 * leap second list file from a URL, then runs the script with "updatesum". A single shared
 * instance comes from getMseedindex. Every public method is synchronized, so commands set on the
 * one SystemRun cannot interleave. When the configured script is empty, no command is ever run,
 * but summary timing and leap second downloads still happen.
 */
package edu.valrotra.epo.jamaseis.miniseed;

import edu.valrotra.epo.jamaseis.common.FileUtilFns;
import edu.valrotra.epo.jamaseis.common.SystemRun;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.server.JamaseisServer;
import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * Wrapper to call libmseed's mseedindex utility
 */
public class Mseedindex implements TimeConstants {
	private static Mseedindex mseedindex;
	private static final Logger serverLogger = JamaseisServer.getLogger();

	/**
	 * The first call builds the instance from the given options. Later calls ignore their argument
	 * and return that same object.
	 */
	public static synchronized Mseedindex getMseedindex(ServerOptionsManager serverOptions) {
		if(mseedindex == null)
			mseedindex = new Mseedindex(serverOptions);
		return mseedindex;
	}
	
    private final File leapSecondListFile;
    private long leapSecondListFileLastModifed;
    /**
     * Starts at 0, so until UtilFns.getLastModified puts a remote time into it, the comparison in
     * updateLeapSecondListFile never triggers a download.
     */
    private final Date leapSecondListFileLastModifedDate = new Date(0); // dummy date used for setting, used to keep object creation to a minimum
    private URL leapSecondListFileURL;
    private final String mseedindexScript;
    private final long mseedindexTimeout;
	/**
	 * Wall-clock time in milliseconds at or after which the next summary update may run. It starts
	 * at 0, so the first check passes.
	 */
	private long nextSummaryUpdate;
    private final long summaryUpdateIntervalMs;

	private final SystemRun systemRun;
	
	private Mseedindex(ServerOptionsManager serverOptions) {
		
        // A null or malformed URL string leaves this null, which turns leap second downloads off.
        URL leapSecondListFileURL = null;
        String s = serverOptions.getLeapSecondListFileURL();
        try {
            leapSecondListFileURL = new URL(s);
        } catch (Exception e) {    
        }
        this.leapSecondListFileURL = leapSecondListFileURL;
		
	    // Falls back to the LIBMSEED_LEAPSECOND_FILE environment entry when the options give no
	    // file. If neither is set, the file stays null and downloads are skipped.
	    File leapSecondListFile = serverOptions.getLeapSecondListFile();
        if(leapSecondListFile == null) {
            s = serverOptions.getenv().get("LIBMSEED_LEAPSECOND_FILE");
            if(s!=null) {
                leapSecondListFile = new File(s);
            }
        }
        this.leapSecondListFile = leapSecondListFile;
        
        // The option is in seconds, so 600 becomes 600000 ms. Zero or a negative value turns
        // summary updates off.
        summaryUpdateIntervalMs = serverOptions.getSummaryUpdateInterval()*1000L;
		// Used by runCommand as a timeout in milliseconds.
		mseedindexTimeout = serverOptions.getMseedindexTimeout();
		s = serverOptions.getMseedindexScript();
		if(!s.isEmpty()) {
			// perform a mseedindex update
			mseedindexScript = s;
			systemRun = new SystemRun();
		} else {
			// noop on mseedindex update
			mseedindexScript = null;
			systemRun = null;
		}
	}

    /**
     * After the "add" command, updateSummary runs only if its interval has elapsed.
     */
    public synchronized void addFile(File file) {
        if(mseedindexScript!=null) {
            systemRun.setCommand(mseedindexScript, "add", file.getAbsolutePath());
            runCommand();
        }
        updateSummary();
    }

    /**
     * Returns true at most once per interval. With an interval of 60000 and nextSummaryUpdate 0, a
     * call at time 1000 returns true and sets the next time to 61000, so a call at 30000 returns
     * false.
     */
    private boolean isTimeForSummaryUpdate() {
        if(summaryUpdateIntervalMs<=0L) {
            return false;
        }
        long now = System.currentTimeMillis();
        if(now>=nextSummaryUpdate) {
            nextSummaryUpdate = now + summaryUpdateIntervalMs;
            return true;
        }
        return false;
    }

    public synchronized void removeFile(File file) {
        if(mseedindexScript!=null) {
            systemRun.setCommand(mseedindexScript, "remove", file.getAbsolutePath());
            runCommand();
        }
        updateSummary();
    }

    /**
     * An Integer result is the exit value, and only a nonzero one is logged. Any other result is
     * logged through its string form.
     */
    private void runCommand() {
        if(systemRun!=null) {
            Object result = systemRun.runCommand(mseedindexTimeout, TimeUnit.MILLISECONDS);
            if(result instanceof Integer) {
                int exitValue = (Integer)result;
                if(exitValue != 0) {
                    serverLogger.warn("Error running command {}: {}", systemRun, exitValue);
                }
            } else {
                serverLogger.warn(result.toString());
            }
        }
    }
	
	public synchronized void updateFile(File file) {
	    if(mseedindexScript!=null) {
	        systemRun.setCommand(mseedindexScript, "update", file.getAbsolutePath());
	        runCommand();
	    }
        updateSummary();
	}
	
    /**
     * Does nothing unless both the URL and the local file are known. The remote modification time
     * is written into the reused Date and compared with the last time this object recorded.
     */
    public synchronized void updateLeapSecondListFile() {
        if(leapSecondListFileURL==null || leapSecondListFile==null) {
            return;
        }

        // A non-null return is the new location, and later checks use it.
        URL moved = UtilFns.getLastModified(leapSecondListFileURL, leapSecondListFileLastModifedDate);
        if(moved != null) {
            serverLogger.info("leapSecondListFileURL has moved from {} to {}", leapSecondListFileURL, moved);
            leapSecondListFileURL = moved;
        }
        
        // First time thru set the last modified using what is on disk
        if(leapSecondListFileLastModifed == 0 && leapSecondListFile.exists()) {
            leapSecondListFileLastModifed = leapSecondListFile.lastModified();            
        }
        long ms = leapSecondListFileLastModifedDate.getTime();
        // Downloads only when the remote copy is strictly newer. For example, with a local time of
        // 1000 and a remote time of 2000 it downloads and stores 2000, so the next check at 2000
        // skips. The stored time is set before the write, so a failed write is not retried until
        // the remote time changes.
        if(ms > leapSecondListFileLastModifed) {
            leapSecondListFileLastModifed = ms;
            try {
                FileUtilFns.writeFile(leapSecondListFile, leapSecondListFileURL);
                // Giving the file the remote time means the first-run check above reads the same
                // baseline after a restart.
                leapSecondListFile.setLastModified(ms);
            } catch(IOException ex) {
                serverLogger.warn("Could not download leap second list file: {}", ex);
            }
        }
    }

	/**
	 * Runs at most once per interval. Both addFile and the other per-file methods call it, as well
	 * as any direct caller.
	 */
	public synchronized void updateSummary() {
	    if(!isTimeForSummaryUpdate()) {
	        return;
	    }
	    
	    updateLeapSecondListFile();
	    if(mseedindexScript!=null) {
	        systemRun.setCommand(mseedindexScript, "updatesum");
	        runCommand();
	    }
	}
}

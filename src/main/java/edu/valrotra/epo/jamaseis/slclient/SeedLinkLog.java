/*
 * Maps SeedLink client log calls onto a log4j2 logger. Each log call turns its error flag and
 * verbosity into a log4j2 Level through getLevel, adds the inherited logPrefix in front, and
 * passes the message to one shared static logger.
 */
package edu.valrotra.epo.jamaseis.slclient;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import nl.knmi.orfeus.seedlink.SLLog;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Routes SeedLink client log messages to log4j2.
 * 
 */
public class SeedLinkLog extends SLLog
{
	private static final Logger logger = JamaseisLog.getLogger(SeedLinkLog.class);
	public static final int INFO = 0;
	public static final int DEBUG = 1;
	public static final int TRACE = 2;
	
	private static final String LOG_PREFIX = "SeedLink: ";
	
	public SeedLinkLog()
	{
		logPrefix = LOG_PREFIX;
	}
	
	
	/**
	 * Get the log4j2 Level for the SeedLink verbosity level
	 */
	private Level getLevel(boolean isError, int verbosity) 
	{ 
	    // An error always logs at ERROR, whatever the verbosity.
	    if (isError) return Level.ERROR;
	    
	    // 0 maps to INFO and 1 to DEBUG; 2 and any other value, negatives included, map to TRACE.
	    switch (verbosity)
	    {
    		case INFO: return Level.INFO;
    		case DEBUG: return Level.DEBUG;
    		case TRACE: // fall through
	    	default: return Level.TRACE;
	    }
	}
	
	
	private Level getLevel(int verbosity) 
	{ 
	    return getLevel(false, verbosity);
	}
	
	
	public boolean isEnabledFor(int verbosity)
	{
		return logger.isEnabled(getLevel(verbosity));
	}
	
	
	@Override
	public void log(boolean isError, int verbosity, String message) 
	{
		// Passes a null throwable, so SeedLink library calls log with no stack trace.
		log(isError, verbosity, message, null);
	}


	public void log(boolean isError, int verbosity, String message, Throwable t) 
	{
		// For example, log(false, 1, "x") logs "SeedLink: x" at DEBUG.
		Level level = getLevel(isError, verbosity);
		message = logPrefix+message;
		logger.log(level, message, t);
	}
}

/*
 * Caches one PlatformLogger per name in a static map and creates the underlying java.util.logging
 * Logger only on first use. The info and warning methods both go through getLogger, so that
 * creation happens in one place.
 */
package edu.valrotra.epo.jamaseis.sysprefs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class PlatformLogger
{
	//---------------------------------------------------------- 
	// Static Variables 
	//---------------------------------------------------------- 
	private static Map<String,PlatformLogger> platformLoggers = new ConcurrentHashMap<String, PlatformLogger>();

	//---------------------------------------------------------- 
	// Global Variables 
	//---------------------------------------------------------- 
	private final String name;
	private volatile Logger _logger;

	//---------------------------------------------------------- 
	// Constructors 
	//---------------------------------------------------------- 
	/**
	 * Stores the name; the underlying logger is created on first use.
	 */
	private PlatformLogger(String name) 
	{
		this.name = name;
	}

	public static PlatformLogger getLogger(String name)
	{
		PlatformLogger log = platformLoggers.get(name);
		if (log == null)
		{
			log = new PlatformLogger(name);
			platformLoggers.put(name, log);
		}

		return log;
	}

	//---------------------------------------------------------- 
	// Public Methods 
	//---------------------------------------------------------- 
	public Logger getLogger()
	{
		// The volatile field is read once into a local so the check and the return see one value.
		// Logger.getLogger returns the same logger for a given name, so two threads that both see
		// null store equal references.
		Logger log = _logger;
		if (log == null)
		{
			log = Logger.getLogger(this.name);
			_logger = log;
		}
		
		return log;
	}

	public void info(String msg)
	{
		this.getLogger().info(msg);
	}

	public void warning(String msg)
	{
		this.getLogger().warning(msg);
	}
}

/*
 * Builds one NullPreferences root for the system and one for the user when the factory is
 * constructed, then returns those same two objects on every call. Repeated systemRoot or userRoot
 * requests on one factory therefore share a single instance each.
 */
package edu.valrotra.epo.jamaseis.sysprefs;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class NullPreferencesFactory implements PreferencesFactory
{
	//---------------------------------------------------------- 
	// Global Variables 
	//---------------------------------------------------------- 
	private final NullPreferences systemPrefs;
	private final NullPreferences userPrefs;

	//---------------------------------------------------------- 
	// Constructors 
	//---------------------------------------------------------- 
	/**
	 * Creates the system and user root preferences.
	 */
	public NullPreferencesFactory() 
	{
		// The system root is created with false and the user root with true, so the two roots
		// differ only by that argument.
		this.systemPrefs = new NullPreferences(false);
		this.userPrefs = new NullPreferences(true);
		
	}

	//---------------------------------------------------------- 
	// Public Methods 
	//---------------------------------------------------------- 
	public Preferences systemRoot()
	{
		return this.systemPrefs;
	}

	public Preferences userRoot()
	{
		return this.userPrefs;
	}
}

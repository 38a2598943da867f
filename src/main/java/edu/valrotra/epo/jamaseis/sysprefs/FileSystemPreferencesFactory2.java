/*
 * Supplies the user and system preference roots to java.util.prefs by passing each request to the
 * static getUserRoot and getSystemRoot methods of FileSystemPreferences2. The factory keeps no
 * state of its own, so every instance returns whatever those methods return.
 */
package edu.valrotra.epo.jamaseis.sysprefs;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class FileSystemPreferencesFactory2 implements PreferencesFactory
{
	//---------------------------------------------------------- 
	// Constructors 
	//---------------------------------------------------------- 
	/**
	 * A basic constructor that does nothing...
	 */
	public FileSystemPreferencesFactory2() 
	{
	}

	//---------------------------------------------------------- 
	// Public Methods 
	//---------------------------------------------------------- 
    @Override
	public Preferences userRoot()
	{
        return FileSystemPreferences2.getUserRoot();
    }

    @Override
	public Preferences systemRoot()
	{
        return FileSystemPreferences2.getSystemRoot();
    }
}

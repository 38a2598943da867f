package edu.valrotra.epo.jamaseis.sysprefs;

import java.util.prefs.AbstractPreferences;

/**
 * Preferences that store nothing: every value written is dropped, so every read returns the
 * caller's default. Nodes exist only for the life of the program.
 */
public class NullPreferences extends AbstractPreferences
{
	//---------------------------------------------------------- 
	// Static Variables 
	//---------------------------------------------------------- 
	private static final String[] NO_NAMES = new String[0];

	//---------------------------------------------------------- 
	// Global Variables 
	//---------------------------------------------------------- 
	private final boolean isUserNode;

	//---------------------------------------------------------- 
	// Constructors 
	//---------------------------------------------------------- 
	/**
	 * Creates a root node.
	 * 
	 * @param isUserNode true for the user root, false for the system root.
	 */
	public NullPreferences(boolean isUserNode)
	{
		super(null, "");
		this.isUserNode = isUserNode;
	}

	private NullPreferences(NullPreferences parent, String name)
	{
		super(parent, name);
		this.isUserNode = parent.isUserNode;
	}

	//---------------------------------------------------------- 
	// Public Methods 
	//---------------------------------------------------------- 
	@Override
	public boolean isUserNode()
	{
		return this.isUserNode;
	}

	//---------------------------------------------------------- 
	// Protected Methods 
	//---------------------------------------------------------- 
	@Override
	protected AbstractPreferences childSpi(String name)
	{
		return new NullPreferences(this, name);
	}

	@Override
	protected String[] childrenNamesSpi()
	{
		return NO_NAMES;
	}

	@Override
	protected void flushSpi()
	{
	}

	@Override
	protected String getSpi(String key)
	{
		return null;
	}

	@Override
	protected String[] keysSpi()
	{
		return NO_NAMES;
	}

	@Override
	protected void putSpi(String key, String value)
	{
	}

	@Override
	protected void removeNodeSpi()
	{
	}

	@Override
	protected void removeSpi(String key)
	{
	}

	@Override
	protected void syncSpi()
	{
	}
}

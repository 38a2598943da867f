package edu.valrotra.epo.jamaseis.sysprefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Preferences kept in files: each node is a directory under the root directory, named as the node,
 * and its values are a properties file in it. Every change is written at once.
 * <p>
 * The user root is the ".java/.userPrefs" directory under java.util.prefs.userRoot (default the
 * user home), the system root ".systemPrefs" under java.util.prefs.systemRoot (default /etc/.java).
 */
public class FileSystemPreferences2 extends AbstractPreferences
{
	//---------------------------------------------------------- 
	// Static Variables 
	//---------------------------------------------------------- 
	/** Name of the file holding the values of a node. */
	private static final String PREFS_FILENAME = "prefs.properties";

	private static final PlatformLogger logger = PlatformLogger.getLogger("java.util.prefs");

	private static Preferences systemRoot;
	private static Preferences userRoot;

	//---------------------------------------------------------- 
	// Global Variables 
	//---------------------------------------------------------- 
	private final File dir;
	private final boolean isUserNode;
	private final Properties props = new Properties();

	//---------------------------------------------------------- 
	// Constructors 
	//---------------------------------------------------------- 
	private FileSystemPreferences2(File dir, boolean isUserNode)
	{
		super(null, "");
		this.dir = dir;
		this.isUserNode = isUserNode;
		load();
	}

	private FileSystemPreferences2(FileSystemPreferences2 parent, String name)
	{
		super(parent, name);
		this.dir = new File(parent.dir, name);
		this.isUserNode = parent.isUserNode;
		// A node whose directory does not exist yet is new to the store.
		newNode = !dir.isDirectory();
		load();
	}

	//---------------------------------------------------------- 
	// Public Methods 
	//---------------------------------------------------------- 
	public static synchronized Preferences getSystemRoot()
	{
		if (systemRoot == null)
		{
			final File dir = new File(System.getProperty("java.util.prefs.systemRoot", "/etc/.java"),
					".systemPrefs");
			systemRoot = new FileSystemPreferences2(dir, false);
		}
		return systemRoot;
	}

	public static synchronized Preferences getUserRoot()
	{
		if (userRoot == null)
		{
			final File dir = new File(System.getProperty("java.util.prefs.userRoot",
					System.getProperty("user.home")), ".java" + File.separator + ".userPrefs");
			userRoot = new FileSystemPreferences2(dir, true);
		}
		return userRoot;
	}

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
		return new FileSystemPreferences2(this, name);
	}

	@Override
	protected String[] childrenNamesSpi()
	{
		final List<String> names = new ArrayList<String>();
		final File[] files = dir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isDirectory()) names.add(file.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Changes are written when made, so there is nothing left to write.
	 */
	@Override
	protected void flushSpi()
	{
	}

	@Override
	protected String getSpi(String key)
	{
		return props.getProperty(key);
	}

	@Override
	protected String[] keysSpi()
	{
		return props.stringPropertyNames().toArray(new String[0]);
	}

	@Override
	protected void putSpi(String key, String value)
	{
		props.setProperty(key, value);
		store();
	}

	/**
	 * The children are removed first (by AbstractPreferences), so the directory is empty once the
	 * values file is gone.
	 */
	@Override
	protected void removeNodeSpi() throws BackingStoreException
	{
		final File file = new File(dir, PREFS_FILENAME);
		if (file.exists() && !file.delete())
			throw new BackingStoreException("could not delete " + file);
		if (dir.exists() && !dir.delete())
			throw new BackingStoreException("could not delete " + dir);
	}

	@Override
	protected void removeSpi(String key)
	{
		props.remove(key);
		store();
	}

	/**
	 * Reads the values again, taking in changes made by other programs.
	 */
	@Override
	protected void syncSpi()
	{
		props.clear();
		load();
	}

	//---------------------------------------------------------- 
	// Private Methods 
	//---------------------------------------------------------- 
	private void load()
	{
		final File file = new File(dir, PREFS_FILENAME);
		if (!file.exists()) return;
		try (InputStream inStream = new FileInputStream(file))
		{
			props.load(inStream);
		}
		catch (Exception ex)
		{
			logger.warning("Could not read preferences file " + file + ": " + ex);
		}
	}

	private void store()
	{
		final File file = new File(dir, PREFS_FILENAME);
		try
		{
			dir.mkdirs();
			try (OutputStream outStream = new FileOutputStream(file))
			{
				props.store(outStream, null);
			}
		}
		catch (Exception ex)
		{
			logger.warning("Could not write preferences file " + file + ": " + ex);
		}
	}
}

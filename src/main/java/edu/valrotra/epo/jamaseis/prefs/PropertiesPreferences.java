/*
 * Provides a single, flat preferences node whose key-value pairs live in an in-memory Properties
 * object filled once from a file at construction. Reads and writes through the AbstractPreferences
 * API go straight to that object, while flush, sync and node removal do nothing, so changes are
 * never written back to the file.
 */
package edu.valrotra.epo.jamaseis.prefs;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * A flat {@link AbstractPreferences} node backed by a {@link Properties} object
 * loaded from a file.
 */
public class PropertiesPreferences extends AbstractPreferences implements TextConstants
{
	private final Properties props;

	public PropertiesPreferences(String filename)
	{
		// A null parent with an empty name makes this node a root.
		super(null, "");

		props = new Properties();

		// An empty filename, an unreadable file or a failed load leaves the properties empty, so
		// the node starts with no keys instead of throwing.
		if (!UtilFns.isEmpty(filename))
		{
			File file = new File(filename);

			if (file.canRead())
			{
				try (InputStream inStream = new FileInputStream(file))
				{
					props.load(inStream);
				}
				catch (Exception e)
				{
					// swallow; can't load properties from user specified file
				}
			}
		}
	}

	@Override
	protected String[] childrenNamesSpi()
	{
		return EMPTY_TEXT_ARRAY;
	}

	/**
	 * Every child request returns this same node, so any path resolves to the one flat store.
	 */
	@Override
	protected AbstractPreferences childSpi(String name)
	{
		return this;
	}

	@Override
	protected void flushSpi() throws BackingStoreException
	{
		// fall through; do nothing
	}

	public Properties getProperties()
	{
		return props;
	}

	@Override
	protected String getSpi(String key)
	{
		String s = props.getProperty(key);
		return s;
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException
	{
		// The empty array only supplies the element type; toArray allocates a new array of the
		// right size when there are keys.
		String[] keys = props.keySet().toArray(EMPTY_TEXT_ARRAY);
		return keys;
	}

	@Override
	protected void putSpi(String key, String value)
	{
		props.setProperty(key, value);
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException
	{
		// fall through; do nothing
	}

	@Override
	protected void removeSpi(String key)
	{
		props.remove(key);
	}

	@Override
	protected void syncSpi() throws BackingStoreException
	{
		// fall through; do nothing
	}

}

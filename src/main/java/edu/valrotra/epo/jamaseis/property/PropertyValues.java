package edu.valrotra.epo.jamaseis.property;

import edu.valrotra.epo.jamaseis.common.TextConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collection;

import org.apache.logging.log4j.Logger;

/**
 * Reads lines of the form "key value". The key is matched case-insensitively and ends at the first
 * space; the rest is trimmed. For example, "Rate  20 " sets "rate" to "20".
 */
public class PropertyValues implements TextConstants
{
	private static final String COMMENT = "#";

	/**
	 * Controls how unknown options in the configuration will be handle:
	 * 1 ignores them, 2 logs them, anything else logs them and reverts to defaults.
	 */
	private int ignoreUnknownOptions;

	protected final Logger logger;

	private final Collection<PropertyValue> values;

	public PropertyValues(Logger logger, Collection<PropertyValue> values)
	{
		this.logger = logger;
		this.values = values;
	}

	public PropertyValue add(PropertyValue propertyValue)
	{
		// Keys must be lower case because load lowercases each key read before matching.
		if (propertyValue.key().toLowerCase() != propertyValue.key())
		{
			throw new IllegalArgumentException("property key must be lower case: " + propertyValue.key());
		}

		values.add(propertyValue);
		return propertyValue;
	}

	public int getIgnoreUnknownOptions()
	{
		return ignoreUnknownOptions;
	}

	public void load(BufferedReader in) throws IOException
	{
		// set all values that will be calculated to defaulf values
		revertToDefaults();

		// load config file values
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.startsWith(COMMENT) || line.length() == 0)
			{
				continue;
			}

			// find key word
			String key, text;
			int index = line.indexOf(" ");
			if (index < 0)
			{
				key = line;
				text = "";
			}
			else
			{
				key = line.substring(0, index);
				// Save the rest of the string after the key word.
				text = line.substring(index + 1).trim();
			}

			key = key.toLowerCase();
			// If two values share a key, only the first is set. A key repeated in the input keeps
			// its last value.
			for (PropertyValue value : values)
			{
				if (key.equals(value.key()))
				{
					// A parse failure throws out of load and leaves earlier lines applied.
					value.setValue(text);
					line = null;
					break;
				}
			}

			// The default of 0 reverts every value to its default, including ones already read.
			// Lines after the unknown option are still applied.
			if ((line != null) && (ignoreUnknownOptions != 1))
			{
				logger.warn("Unknown configuration option: {}", line);

				if (ignoreUnknownOptions != 2)
				{
					// set all values that will be calculated to defaulf values
					revertToDefaults();
				}
			}
		}
	}

	public void revertToDefaults()
	{
		for (PropertyValue value : values)
		{
			value.revert();
		}
	}

	public void setIgnoreUnknownOptions(int ignoreUnknownOptions)
	{
		this.ignoreUnknownOptions = ignoreUnknownOptions;
	}

	@Override
	public String toString()
	{
		return values.size() + " " + values.toString();
	}
}

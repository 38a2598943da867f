/*
 * Loads property values from a text file through the line parser of its parent class, and reverts
 * to all defaults when the file is missing or reading it throws.
 */
package edu.valrotra.epo.jamaseis.property;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Collection;

import org.apache.logging.log4j.Logger;

public class PropertyValuesFile extends PropertyValues
{

	public PropertyValuesFile(Logger logger, Collection<PropertyValue> values)
	{
		super(logger, values);
	}

	public void load(File file)
	{
		BufferedReader in = null;

		try
		{
			// open file
			in = new BufferedReader(new FileReader(file));
			load(in);
		}
		catch (FileNotFoundException ex)
		{
			logger.warn("Cannot find {}, using defalt values", file);
			revertToDefaults();
			return;
		}
		catch (Exception ex)
		{
			logger.warn("Exception occured while reading {}, using default values: {}", file, ex);
			revertToDefaults();
			return;
		}
		finally
		{
			// The reader is closed on every path, and it is still null here when opening the file
			// failed.
			UtilFns.closeQuietly(in);
		}
	}
}

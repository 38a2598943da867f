/*
 * Configures the basic validator for one code field type and passes the actual validation to
 * StaChaNetLoc.isValidText, with false for isValid and true for isValidEntry. Column width,
 * maximum length, allowed characters and tool tip all come from static switch helpers, because
 * they must be computed before super runs.
 */
package edu.valrotra.epo.jamaseis.textvalidator;

import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;

public class StaChaNetLocValidator extends TextBasicValidator
{
	//---------------------------------------------------------- 
	// Static Variables 
	//---------------------------------------------------------- 
	private static final int numColumns = 15;
	private static final String specialChars = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";

	//---------------------------------------------------------- 
	// Global Variables 
	//---------------------------------------------------------- 
	private final TextValidatorType type;

	//---------------------------------------------------------- 
	// Constructors 
	//---------------------------------------------------------- 
	public StaChaNetLocValidator(TextValidatorType type) 
	{
		// Maximum characters equals the column count, the data is not numeric, precision is 0 and
		// the special characters form an allowed set. A type outside the six handled here, such as
		// BASIC, throws IllegalArgumentException from getNumColumns.
		super(getSpecialChars(type), getNumColumns(type), getToolTipText(type), false,
				getNumColumns(type), 0, true);
				// Assigned only after super returns, which is why the helpers take type as a
				// parameter instead of reading this field.
				this.type = type;
	}

	//---------------------------------------------------------- 
	// Public Methods 
	//---------------------------------------------------------- 
	public boolean isValid(String text) 
	{
		// This overrides the base length check, so the base class maxNumChars test is not run
		// here.
		return (StaChaNetLoc.isValidText(type, text, false));
	}
	
	public boolean isValidEntry(String text)
	{
		return (StaChaNetLoc.isValidText(type, text, true));
	}
	
	//---------------------------------------------------------- 
	// Private/Protected Methods 
	//---------------------------------------------------------- 
	private static int getNumColumns(TextValidatorType type)
	{
		int nCols;
		switch (type)
		{
			case CHANNEL_CODE:
				nCols = 3;
				break;
			// Three codes of 3 characters plus one comma each: (3 + 1) * 3 = 12 columns.
			case CHANNEL_CODES:
				// room for three channel codes, each with a separator
				nCols = (3 + ",".length()) * 3;
				break;
			case LOCATION_CODE:
				nCols = 2;
				break;
			case NETWORK_CODE:
				nCols = 2;
				break;
			case STATION_CODE:
				nCols = 5;
				break;
			case STA_CHA_NET_LOC:
				nCols = numColumns;
				break;
				default:
				throw new IllegalArgumentException("invalid type (" + type + ")");
		}
		return nCols;
	}

	private static String getSpecialChars(TextValidatorType type)
	{
		String specialCharsOut = specialChars;
		switch (type)
		{
			case CHANNEL_CODES:
				// Only the multi-code type accepts commas, the separator counted in its column
				// width.
				specialCharsOut += ",";
				break;
				default:
		}
		return specialCharsOut;
	}

	private static String getToolTipText(TextValidatorType type)
	{
		String txt;
		switch (type)
		{
			case CHANNEL_CODE:
				txt = "CC (ChannelCode)";
				break;
			case CHANNEL_CODES:
				txt = "CC (ChannelCode) or CC,CC,CC (ChannelCodes)";
				break;
			case LOCATION_CODE:
				txt = "LL (LocationCode)";
				break;
			case NETWORK_CODE:
				txt = "NN (NetworkCode)";
				break;
			case STATION_CODE:
				txt = "SSSSS (StationCode)";
				break;
			case STA_CHA_NET_LOC:
				txt = "SSSSS (unique station ID) or " +
						"NN_SSSSS_LL_CC (NetworkCode_StationCode_LocationCode_ChannelCode)";
				break;
				default:
				throw new IllegalArgumentException("invalid type (" + type + ")");
		}
		return txt;
	}
}

/*
 * Holds the display and limit settings shared by text validators and performs the only check it
 * can do by itself, which is on length. isValid enforces a maximum length, and isValidEntry adds a
 * minimum length before calling isValid, which subclasses override to add their own rules. A value
 * of 0 for either limit turns that check off.
 */
package edu.valrotra.epo.jamaseis.textvalidator;

public class TextBasicValidator implements TextValidator 
{
	// --------------------------------------------------------
	// Global Variables
	// --------------------------------------------------------
	private boolean allowedFlag = true;
	private String errorMessage = null;
	private int maxNumChars = 0;
	private int minTextLength = 0;
	private int numColumns = -1;
	private boolean numericFlag = false;
	private int precision = 0;
	private String specialChars = null;
	private String toolTipText = null;
	
	// --------------------------------------------------------
	// Constructors
	// --------------------------------------------------------
	public TextBasicValidator()
	{
		// does nothing...
	}
	/**
	 * The minimum text length and the error message are not set here and stay 0 and null.
	 */
	public TextBasicValidator(String specialChars, int numColumns,
			String toolTipText, boolean isNumeric, int maxNumChars,
			int precision, boolean allowedFlag)
	{
		this.allowedFlag = allowedFlag;
		this.specialChars = specialChars;
		this.numColumns = numColumns;
		this.toolTipText = toolTipText;
		this.numericFlag = isNumeric;
		this.precision = precision;
		this.maxNumChars = maxNumChars;
	}
	
	// --------------------------------------------------------
	// Public Methods
	// --------------------------------------------------------
	public boolean getAllowedFlag()
	{
		return (this.allowedFlag);
	}
	
	public int getColumns()
	{
		return (this.numColumns);
	}
	
	public String getErrorMessage()
	{
		return (this.errorMessage);
	}
	
	public int getMaxNumChars()
	{
		return (this.maxNumChars);
	}
	
	public int getMinTextLength()
	{
		return (this.minTextLength);
	}

	public int getPrecision()
	{
		return (this.precision);
	}
	
	public String getSpecialChars()
	{
		return (this.specialChars);
	}
	
	public String getToolTipText()
	{
		return (this.toolTipText);
	}
	
	public boolean isNumeric()
	{
		return (this.numericFlag);
	}	

	/**
	 * Returns the same flag as isNumeric.
	 */
	public boolean isNumericFlag()
	{
		return this.numericFlag;
	}

	public boolean isValid(String text)
	{
		// A maximum of 0 means no limit. With a maximum of 5, "ABCDEF" (6 chars) fails and "ABCDE"
		// passes. When the maximum is 0 the length call is skipped and null text passes; otherwise
		// null text throws NullPointerException.
		if ((maxNumChars != 0) && (text.length() > maxNumChars))
			return (false);
		return (true);
	}
	
	public boolean isValidEntry(String text)
	{
		// With a minimum of 2, "A" fails here before the maximum is checked. isValid is dispatched
		// virtually, so a subclass override replaces the maximum check as well.
		if ((minTextLength != 0) && (text.length() < minTextLength))
			return (false);
		return (isValid(text));
	}
	
	public void setAllowedFlag(boolean allowed)
	{
		this.allowedFlag = allowed;
		return;
	}
	
	public void setColumns(int numColumns)
	{
		this.numColumns = numColumns;
		return;
	}
	
	public void setErrorMessage(String error)
	{
		this.errorMessage = error;
		return;
	}
	
	public void setMaxNumChars(int maxNumChars)
	{
		this.maxNumChars = maxNumChars;
		return;
	}
	
	/**
	 * Not part of TextValidator interface.
	 * Sets both the number of columns and the maximum number of characters.
	 */
	public void setMaxTextLength(int maxTextLength)
	{
		// Keeps the display width and the accepted length equal: 8 gives 8 columns and at most 8
		// characters.
		this.numColumns = maxTextLength;
		this.maxNumChars = maxTextLength;
		return;
	}

	public void setMinTextLength(int minTextLength)
	{
		this.minTextLength = minTextLength;
		return;
	}

	public void setNumericFlag(boolean isNumeric)
	{
		this.numericFlag = isNumeric;
		return;
	}

	public void setPrecision(int precision)
	{
		this.precision = precision;
		return;
	}
	
	public void setSpecialChars(String specialChars)
	{
		this.specialChars = specialChars;
		return;
	}

	public void setToolTipText(String toolTipText)
	{
		this.toolTipText = toolTipText;
		return;
	}
}

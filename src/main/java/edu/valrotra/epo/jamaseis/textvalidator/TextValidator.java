package edu.valrotra.epo.jamaseis.textvalidator;

/**
 * TextValidator is the interface that defines a set of methods to check that a
 * given String is properly formated and contains valid data elements.
 * 
 * 
 */

public interface TextValidator extends AllowedCharactersConstants
{
	// --------------------------------------------------------
	// Public Interface Methods
	// --------------------------------------------------------
	/**
	 * Returns whether or not the 'allowed' flag is set. This method is of most
	 * use when used in conjunction with the getSpecialChars() method.
	 * 
	 * @return The current 'allowed' flag setting.
	 */
	public boolean getAllowedFlag();

	/**
	 * Returns the number of columns that should be used to display this data
	 * element in. Note that this value is only used to represent how wide the
	 * JTextField should be in a GUI. It does not nor should ever alter the data
	 * within the class itself.
	 * 
	 * @return The number of columns desired to display the data in.
	 */
	public int getColumns();

	/**
	 * Returns the error message to display to a user when the data is not
	 * valid.
	 * 
	 * @return The error message to display to a user when the data is not valid
	 */
	public String getErrorMessage();

	/**
	 * Returns the largest number of characters this instance will accept.
	 * 
	 * @return The largest number of characters this instance should accept.
	 */
	public int getMaxNumChars();

	/**
	 * Returns the precision (ie number of decimal places) up to which this
	 * instance will be valid. Note that by default this value will return zero.
	 * 
	 * @return The number of decimals the instance should be limited to.
	 */
	public int getPrecision();

	/**
	 * Returns the text constraints (numbers, characters, and so forth) that
	 * will be accepted, or rejected if getAllowedFlag() returns 'false'.
	 * 
	 * @return The actual string of valid/invalid characters.
	 */
	public String getSpecialChars();

	/**
	 * Returns the ToolTip to display to a user regarding what should be done to
	 * correct an invalid entry for a data element.
	 * 
	 * @return The ToolTip text to be displayed to a user regarding what should
	 *         be done to correct an invalid entry.
	 */
	public String getToolTipText();

	/**
	 * Returns whether or not the data associated with this instance is numeric.
	 * Note that this isn't necessarily the same as the data being just numbers.
	 * 
	 * @return 'true' if the data is numeric, otherwise 'false'.
	 */
	public boolean isNumeric();

	/**
	 * Basic call to verify that a previously entered string contains all valid
	 * characters or numbers. This version of valid() assumes the data is frozen
	 * (not subject to change). Most commonly called when you need to know that
	 * data loaded in to the GUI is valid and wants to see if the string matches
	 * the appropriate set of allowed characters. It is the responsibility of
	 * the calling function to determine the string was processed and false is
	 * returned.
	 * 
	 * @return boolean true if the string was valid.
	 */
	public boolean isValid(String text);

	/**
	 * Basic call to intercept data entry in the field to verify that a
	 * previously entered string contains all valid characters or numbers. This
	 * version of valid() assumes the data is being constructed or can otherwise
	 * not yet be considered "frozen". Most commonly called when you want to
	 * validate the input to a field has the appropriate set of allowed
	 * characters. It is the responsibility of the calling routine to determine
	 * if the string was processed and what happens when false is returned.
	 * 
	 * @return boolean true if string was valid.
	 */
	public boolean isValidEntry(String text);

	/**
	 * Sets the error mesage to display to the user when the data is not valid.
	 * 
	 * @param errorMessage
	 *            The error mesage to display to a user when the data is not
	 *            valid.
	 */
	public void setErrorMessage(String errorMessage);
}

/*
 * A password field that counts as valid whenever it holds at least one character. It reports a
 * fixed error text from TextValidatorFactory and carries no validator.
 */
package edu.valrotra.epo.jamaseis.UI.textvalidator;

import edu.valrotra.epo.jamaseis.textvalidator.TextValidator;

import javax.swing.JPasswordField;

//==============================================================================
//==============================================================================
public class ValidatedJPasswordField
	extends JPasswordField
	implements ValidatedTextComponent
{
	private static final long serialVersionUID = 1L;

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public String getErrorMessage() {
		return TextValidatorFactory.PASSWORD_ERROR_TEXT;
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public TextValidator getTextValidator() {
		// No validator is attached, so callers get null here.
		return null;
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public boolean isValidEntry()
	{
		// Checking the document length reads none of the password's characters.
		if (getDocument().getLength() == 0) {
			return false;
		}

		return true;
	}
}

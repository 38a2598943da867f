/*
 * Holds one replaceable TextValidator that AbstractValidatedDocument consults on every insertion
 * through getTextValidator. setTextValidator therefore changes the rules for later insertions
 * only.
 */
package edu.valrotra.epo.jamaseis.UI.textvalidator;

import edu.valrotra.epo.jamaseis.textvalidator.TextValidator;

//==============================================================================
//
// A document whose validation rules come from a text validator.
//==============================================================================
public class TextValidatorDocument
	extends AbstractValidatedDocument
{
	private static final long serialVersionUID = 1L;
	private TextValidator textValidator;

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public TextValidatorDocument(TextValidator tv)
	{
		textValidator = tv;
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public TextValidator getTextValidator() {
		return textValidator;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	@Override
	public void setTextValidator(TextValidator tv) {
		// Text already in the document is not rechecked against the new validator.
		textValidator = tv;
	}
}

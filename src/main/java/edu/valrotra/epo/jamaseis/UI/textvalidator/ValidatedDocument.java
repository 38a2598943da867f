/*
 * Records special characters, a numeric flag, a maximum length and an allow flag given at
 * construction, and works out the case-swap decision once from the first two. During insertion
 * only isReplace uses these stored values. isAllowed, the length limit, the numeric rules and the
 * special-character scan in AbstractValidatedDocument all read from whatever validator
 * setTextValidator installs. The stored values are otherwise exposed through public fields and
 * getters.
 */
package edu.valrotra.epo.jamaseis.UI.textvalidator;

import edu.valrotra.epo.jamaseis.textvalidator.AllowedCharactersConstants;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidator;

//==============================================================================
//
// A document with the special characters specified as the first arg
// to the constructor.  The second arg is used to determine auto case
// conversion.
//==============================================================================
public class ValidatedDocument
	extends AbstractValidatedDocument
	implements AllowedCharactersConstants
{
	private static final long serialVersionUID = 1L;

	public final boolean allowFlag;
	public final int maxNumChars;
	public final boolean numericFlag;
	/**
	 * Fixed at construction. For example, digits "0123456789" with numericFlag false give true.
	 */
	private final boolean replaceFlag;
	public final String specialChars;
	/**
	 * Null until setTextValidator is called.
	 */
	private TextValidator textValidator = null;

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public ValidatedDocument(
		String specialChars, boolean numericFlag, int maxNumChars, boolean allowFlag)
	{
		this.specialChars = specialChars;
		this.numericFlag = numericFlag;
		this.maxNumChars = maxNumChars;
		this.allowFlag = allowFlag;
		replaceFlag = isReplace(specialChars, numericFlag);
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public boolean getAllowedFlag() {
		return allowFlag;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public int getColumns()
	{
		// Returns -1 when no validator is installed.
		if (textValidator == null) {
			return -1;
		}

		return textValidator.getColumns();
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public int getMaxNumChars() {
		return maxNumChars;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public String getSpecialChars() {
		return specialChars;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	@Override
	public TextValidator getTextValidator() {
		return textValidator;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	public boolean isNumeric() {
		return numericFlag;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	@Override
	protected boolean isReplace() {
		// The cached value is used, so the case-swap decision ignores the installed validator's
		// special characters.
		return replaceFlag;
	}

	//------------------------------------------------------------------------
	//
	//------------------------------------------------------------------------
	@Override
	public void setTextValidator(TextValidator tv) {
		textValidator = tv;
	}
}

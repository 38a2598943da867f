/*
 * Filters every insertion into a plain text document against the TextValidator a subclass returns
 * from getTextValidator. insertString first rejects the whole insertion if it would exceed the
 * maximum length or carry too many fraction digits. It then scans the inserted characters one by
 * one and keeps only the accepted prefix, optionally swapping letter case and, for numeric
 * validators, enforcing rules on signs, the decimal separator and the exponent. The complete
 * candidate text must finally pass the validator's isValid before the prefix is inserted.
 * isAllowed, isSpecialChar and isReplace supply the per-character decisions.
 */
package edu.valrotra.epo.jamaseis.UI.textvalidator;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.textvalidator.AllowedCharactersConstants;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidator;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//==============================================================================
//
//==============================================================================
public abstract class AbstractValidatedDocument
	extends PlainDocument
	implements AllowedCharactersConstants
{
	private static final long serialVersionUID = 1L;

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	protected static boolean isReplace(String specialChars, boolean numericFlag)
	{
		// True only for non-numeric input with a non-empty special list that lacks one of the two
		// full alphabets as a contiguous run. For example, a list containing only
		// "ABCDEFGHIJKLMNOPQRSTUVWXYZ" gives true, so lowercase input may be converted to
		// uppercase. When both alphabets are listed, a case swap could gain nothing, so it gives
		// false.
		boolean replaceFlag = false;

		if ( !numericFlag &&
			 (specialChars != null) &&
			 (specialChars.length() > 0) )
		{
			boolean allUpperCaseFlag = specialChars.indexOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ") >= 0;
			boolean allLowerCaseFlag = specialChars.indexOf("abcdefghijklmnopqrstuvwxyz") >= 0;

			if (!allUpperCaseFlag || !allLowerCaseFlag) {
				replaceFlag = true;
			}
		}

		return replaceFlag;
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public abstract TextValidator getTextValidator();

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	@Override
	public void insertString(int insOffs, String insStr, AttributeSet aSet)
		throws BadLocationException
	{
		if ( (insStr != null) &&
			 (insStr.length() > 0) )
		{
			int insLen = insStr.length();
			char decimalSeparator = UtilFns.getDecimalSeparator();
			boolean numericFlag = getTextValidator().isNumeric();

			// Fix if necessary.
			if (numericFlag && (decimalSeparator != '.'))
			{
				// Lets a period typed into a numeric field become the configured separator: with
				// ',' the insertion "3.5" becomes "3,5".
				insStr = insStr.replace('.', decimalSeparator);
			}

			int dataLen = getLength();
			int maxNumChars = getTextValidator().getMaxNumChars();

			// A maximum of zero or less means no limit. An insertion that would exceed the limit
			// is dropped whole, not cut: with a limit of 5, 4 characters present and "12"
			// inserted, nothing is added.
			if ( (maxNumChars > 0) &&
				 ((dataLen + insLen) > maxNumChars) )
			{
				return;
			}

			int offs;
			String dataStr;

			// For an offset outside the document, the candidate is the insertion alone and
			// scanning positions count from the current end.
			if ( (insOffs < 0) || (insOffs > dataLen) )
			{
				dataStr = insStr;
				offs = dataLen;
			}
			else
			{
				offs = insOffs;
				// Splices the insertion into the existing text: "12" with "5" at offset 1 gives
				// "152".
				String s = getText(0, offs) + insStr + getText(offs, dataLen - offs);

				// Only the candidate copy is lowered. The inserted string keeps its 'E'.
				if (numericFlag)
				{
					//Fix the exponent label.
					s = s.replace('E', 'e');
				}

				dataStr = s;
				dataLen = dataStr.length();
			}

			int decimalSeparatorIndex;

			if (numericFlag)
			{
				//See if the new value has a valid number of decimal places.
				decimalSeparatorIndex = dataStr.indexOf(decimalSeparator);

				if (decimalSeparatorIndex >= 0)
				{
					int precision = getTextValidator().getPrecision();

					if (precision > 0)
					{
						int exponentIndex = dataStr.indexOf('e', decimalSeparatorIndex + 1);

						if (exponentIndex < 0) {
							exponentIndex = dataStr.indexOf('E', decimalSeparatorIndex + 1);
						}

						// Counts fraction digits between the separator and an exponent or the end.
						// With precision 2, "3.141" gives 5-1-1=3 and is rejected. "1.25e3" gives
						// 4-1-1=2 and passes.
						int fractionLen = ((exponentIndex >= 0) ? exponentIndex : dataStr.length())
							- decimalSeparatorIndex - 1;

						if (fractionLen > precision) {
							return;
						}
					}
				}
			}
			else {
				decimalSeparatorIndex = -1;
			}

			int acceptedLen;
			String specialChars = getTextValidator().getSpecialChars();

			// With no special characters every inserted character is accepted, and the numeric
			// character rules below are skipped.
			if ( (specialChars == null) || (specialChars.length() <= 0) ) {
				acceptedLen = insLen;
			}
			else
			{
				boolean replaceFlag = isReplace();

				acceptedLen = 0;

				while ( true )
				{
					// insLen is at least 1 here, so the first charAt is in range. The loop stops
					// at the first rejected character, leaving acceptedLen as the length of the
					// accepted prefix.
					char ch = insStr.charAt(acceptedLen);

					if ( !isAllowed(ch) )
					{
						if ( !replaceFlag ) {
							break;
						}

						char newch = ch;

						if ( Character.isLowerCase(ch) ) {
							newch = Character.toUpperCase(ch);
						}
						else if ( Character.isUpperCase(ch) ) {
							newch = Character.toLowerCase(ch);
						}

						if ( (newch == ch) || !isAllowed(newch) ) {
							break;
						}

						// Replaces every occurrence of that character in the insertion, so later
						// copies are already converted when the scan reaches them.
						insStr = insStr.replace(ch, newch);
					}

					if (numericFlag)
					{
						// A sign is only allowed at the start or right after
						// an exponent that is followed by a digit or the end.
						if ( ((ch == '-') || (ch == '+')) &&
							 ( offs + acceptedLen > 0 ) &&
							 !(dataStr.substring(offs + acceptedLen - 1, offs + acceptedLen).equalsIgnoreCase("e") &&
							   ((offs + acceptedLen + 1 >= dataLen) ||
								("0123456789".indexOf(dataStr.charAt(offs + acceptedLen + 1)) >= 0))) )
						{
							break;
						}

						// Stops at a separator when the candidate already holds a second one after
						// the first.
						if ( (ch == decimalSeparator) &&
							 (decimalSeparatorIndex >= 0) &&
							 (decimalSeparatorIndex < dataLen) &&
							 (dataStr.indexOf(decimalSeparator, decimalSeparatorIndex + 1) >= 0) )
						{
							break;
						}

						// An exponent must follow a digit.
						if ( ((ch == 'e') || (ch == 'E')) &&
							 ( (offs + acceptedLen == 0) ||
							   ("0123456789".indexOf(dataStr.charAt(offs + acceptedLen - 1)) < 0) ) )
						{
							break;
						}

						// Unlike the checks above, this one does not depend on ch. Once the
						// candidate holds two 'e's, the scan stops at whatever character it has
						// reached.
						int eIndex = dataStr.indexOf('e');

						if ( (eIndex >= 0) &&
							 (eIndex < dataLen) &&
							 (dataStr.indexOf('e', eIndex + 1) >= 0) )
						{
							break;
						}
					}

					acceptedLen++;

					if (acceptedLen >= insLen) {
						break;
					}
				}
			}

			if (acceptedLen > 0)
			{
				TextValidator textValidator = getTextValidator();

				// The whole candidate is validated even though only the accepted prefix is
				// inserted. If validation fails, nothing is inserted.
				if ( (textValidator == null) || textValidator.isValid(dataStr) )
				{
					// The original insOffs is passed on, not the adjusted offs.
					super.insertString(
						insOffs,
						insStr.substring(0, acceptedLen),
						aSet);
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	protected boolean isAllowed(char ch)
	{
		boolean isAllowed = getTextValidator().getAllowedFlag();

		// The allowed flag selects the list's meaning. When true, only listed characters pass.
		// When false, listed characters are refused: with "#" listed, '#' fails and 'a' passes.
		return (isSpecialChar(ch) == isAllowed);
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	protected boolean isReplace()
	{
		// Recomputed from the current validator on each call. ValidatedDocument overrides this
		// with a value cached at construction.
		return isReplace(getTextValidator().getSpecialChars(),
			getTextValidator().isNumeric());
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	protected boolean isSpecialChar(char ch)
	{
		boolean flag = false;
		String specialChars = getTextValidator().getSpecialChars();

		// A null list makes no character special.
		if ( (specialChars != null) && (specialChars.indexOf(ch) >= 0) ) {
			flag = true;
		}

		return flag;
	}

	//--------------------------------------------------------------------------
	//
	//--------------------------------------------------------------------------
	public abstract void setTextValidator(TextValidator tv);
}

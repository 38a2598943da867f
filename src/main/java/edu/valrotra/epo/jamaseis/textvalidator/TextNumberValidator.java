/*
 * Builds number-field validators on TextMinMaxValidator. The allowed characters depend on whether
 * the value may be fractional and whether it may be negative, and both the field width and the
 * maximum length are maxNumChars. The double and long constructors autobox their bounds to Double
 * and Long, which then decide both the character set and how text is compared against the bounds.
 */
package edu.valrotra.epo.jamaseis.textvalidator;

/**
 * TextNumberValidator checks a given String for proper format with regards to
 * the Number equivelents. 
 * 
 */

public class TextNumberValidator extends TextMinMaxValidator
{
	// --------------------------------------------------------
	// Static Variables
	// --------------------------------------------------------
	private static final boolean defaultNumericFlag = true;

	// --------------------------------------------------------
	// Constructors
	// --------------------------------------------------------
	public TextNumberValidator(boolean isFloat, boolean isSigned,
			int maxNumChars, int precision)
	{
		// No bounds are passed, so only the character set and the length apply.
		super(getAllowedNumberChars(isFloat, isSigned), maxNumChars,
				defaultNumericFlag, maxNumChars, precision, null, null);
		return;
	}

	public TextNumberValidator(double minValue, double maxValue,
			int maxNumChars, int precision)
	{
		super(getAllowedNumberChars(minValue, maxValue), maxNumChars,
				defaultNumericFlag, maxNumChars, precision, minValue, maxValue);
		return;
	}

	public TextNumberValidator(long minValue, long maxValue, int maxNumChars)
	{
		super(getAllowedNumberChars(minValue, maxValue), maxNumChars,
				defaultNumericFlag, maxNumChars, 0, minValue, maxValue);
		return;
	}
	
	// --------------------------------------------------------
	// Public Methods
	// --------------------------------------------------------
	public final static String getAllowedNumberChars(boolean isFloat,
			boolean isSigned)
	{
		String allowedChars;
		if (isFloat)
			allowedChars = (isSigned ? SIGNED_EFLOAT_CHARS : EFLOAT_CHARS);
		else
			allowedChars = (isSigned ? "0123456789-+" : "0123456789");
		return (allowedChars);
	}
	
	public final static String getAllowedNumberChars(Comparable<?> minValue,
			Comparable<?> maxValue)
	{
		return (getAllowedNumberChars(isFloat(minValue, maxValue),
				isSigned(minValue, maxValue)));
	}

	public final static boolean isFloat(Comparable<?> val)
	{
		if ((val instanceof Float) || (val instanceof Double))
			return (true);
		return (false);
	}

	public final static boolean isFloat(Comparable<?> minValue,
			Comparable<?> maxValue)
	{
		return (isFloat(minValue) || isFloat(maxValue));
	}
	
	public final static boolean isSigned(Comparable<?> val)
	{
		boolean isSigned;
		// Non-numbers, including null, count as signed. A Number is signed only when it is
		// negative: -90.0 gives true and 0 gives false.
		if (val instanceof Number)
		{
			double value = ((Number) val).doubleValue();
			isSigned = (value < 0);
		}
		else
			isSigned = true;
		return (isSigned);
	}

	public final static boolean isSigned(Comparable<?> minValue,
			Comparable<?> maxValue)
	{
		// Only the lower bound decides. Min -10 with max 10 allows a sign, while min 0 with max
		// 100 on the long constructor gives "0123456789".
		return (isSigned(minValue));
	}	
}

package edu.valrotra.epo.jamaseis.textvalidator;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.lang.reflect.Constructor;

/**
 * TextMinMaxValidator checks a given String for proper format with regards to
 * value Objects that have a max and min value as well as a set of allowed
 * characters.
 * 
 */

public class TextMinMaxValidator extends TextBasicValidator
{
	// --------------------------------------------------------
	// Global Variables
	// --------------------------------------------------------
	private final Comparable<?> maxValueObj;
	/**
	 * Either bound may be null, which skips that side of the range check.
	 */
	private final Comparable<?> minValueObj;

	// --------------------------------------------------------
	// Constructors
	// --------------------------------------------------------
	public TextMinMaxValidator(String allowedChars, int numColumns,
			boolean isNumeric, int maxNumChars, int precision,
			Comparable<?> minValueObj, Comparable<?> maxValueObj)
	{
		super(allowedChars, numColumns, getToolTipText(minValueObj,
				maxValueObj), isNumeric, maxNumChars, precision, true);
		this.minValueObj = minValueObj;
		this.maxValueObj = maxValueObj;
		return;
	}

	// --------------------------------------------------------
	// Public Methods
	// --------------------------------------------------------
	@Override
	public boolean isValid(String text)
	{
		return (isValid(text, false));
	}

	// --------------------------------------------------------
	// Protected Methods
	// --------------------------------------------------------
	protected boolean isValid(String text, boolean checkMinValueFlag)
	{
		// The parsed text is reused for the minimum check when both bounds share a class, so the
		// text is parsed only once.
		Comparable<Comparable<?>> compObj = null;
		if (maxValueObj != null)
		{
			try
			{
				compObj = getComparable(text, maxValueObj);
				// Text above the maximum fails both while typing and as a whole entry.
				if (compObj.compareTo(maxValueObj) > 0)
					return (false);
			}
			catch (Exception ex)
			{
				// unparsable text only fails when checking the whole entry
				if (checkMinValueFlag)
					return (false);
			}
		}
		// While typing, a Number minimum above 1.0 is not checked, because a partial entry would
		// fail. With minimum 10, typing "1" passes isValid but fails isValidEntry.
		if (minValueObj != null
				&& (checkMinValueFlag || (!(minValueObj instanceof Number)
						|| ((Number) minValueObj).doubleValue() <= 1.0)))
		{
			try
			{
				// compObj is non-null only when maxValueObj was set, so maxValueObj is not null
				// when its class is read.
				if (compObj == null
						|| (!minValueObj.getClass().equals(
								maxValueObj.getClass())))
					compObj = getComparable(text, minValueObj);
				if (compObj.compareTo(minValueObj) < 0)
					return (false);
			}
			catch (Exception ex)
			{
				// unparsable text only fails when checking the whole entry
				if (checkMinValueFlag)
					return (false);
			}
		}
		// check for valid number when we don't understand min/max
		if (checkMinValueFlag && compObj == null && isNumeric()
				&& getSpecialChars() != null)
		{
			try 
			{
			    // If allowedFlag matches whether '.' is in the set, the text is parsed as a
			    // general number; otherwise it must parse as an int.
			    if (getAllowedFlag() == getSpecialChars().contains("."))
			    	UtilFns.parseNumber(text);
			    else
			    	Integer.parseInt(text);
			}
			catch (Exception e) 
			{
				return (false);
			}
		}
		return (true);
	}

	/**
	 * Checks for entry containing min and max values and if necessary,
	 * "special char"s in the text.
	 */
	@Override
	public boolean isValidEntry(String text)
	{
		return (isValid(text, true));
	}

	/**
	 * Float and Double use the UtilFns parsers. Any other bound type needs a public String
	 * constructor; if it has none, the exception counts as unparsable text.
	 */
	@SuppressWarnings("unchecked")
	private static Comparable<Comparable<?>> getComparable(String text,
			Comparable<?> numberObj) throws Exception
	{
		Object retObj;
		if (numberObj instanceof Float)
			retObj = UtilFns.parseFloat(text);
		else if (numberObj instanceof Double)
			retObj = UtilFns.parseDouble(text);
		else
		{
			Class<?> c = numberObj.getClass();
			Constructor<?> cons = c.getConstructor(String.class);
			retObj = cons.newInstance(text);
		}
		return ((Comparable<Comparable<?>>) retObj);
	}

	// --------------------------------------------------------
	// Static Methods
	// --------------------------------------------------------
	public final static String getToolTipText(Comparable<?> minValueObj,
			Comparable<?> maxValueObj)
	{
		// With both bounds the two values are joined by " , ". With one bound, only that value is
		// shown; with none, the result is null.
		if ((minValueObj == null) && (maxValueObj == null))
			return (null);
		final StringBuffer SB = new StringBuffer();
		if (minValueObj != null)
			SB.append(UtilFns.toString(minValueObj));
		if (maxValueObj != null)
		{
			if (SB.length() > 0)
				SB.append(" , ");
			SB.append(UtilFns.toString(maxValueObj));
		}
		return (SB.toString());
	}
}

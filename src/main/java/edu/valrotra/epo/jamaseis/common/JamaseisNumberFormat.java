package edu.valrotra.epo.jamaseis.common;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * The Jamaseis number format uses English number patterns, but always uses the
 * decimal separator for the current locale when parsing.
 *
 */
public class JamaseisNumberFormat extends DecimalFormat
{
    private static final long serialVersionUID = 1L;

    /** Lenient parsing - always set to true. */
    private final boolean lenientFlag = true;

    /** fully parse the string - always true. */
    private final boolean parseFullOnlyFlag = true;

    /**
     * @param pattern
     * @param roundingMode
     */
    public JamaseisNumberFormat( final String pattern, final RoundingMode roundingMode )
    {
        // With a null pattern the DecimalFormat default pattern stays.
        if ( pattern != null )
        {
            // Get the pattern using English decimal separators
            applyPattern( pattern );
        }

        if ( roundingMode != null )
        {
            setRoundingMode( roundingMode );
        }

        // Formatted output never contains grouping separators.
        setGroupingUsed( false );
    }

    /**
     * This method tests the parsing parmeters and given source string to detect
     * parsing errors.
     * 
     * @param parsePosition
     *            position in string up to which parsing was successful.
     * @param source
     *            not successfully parsed.
     * @return {@code true} iff there was an error.
     */
    private boolean isEror( final ParsePosition parsePosition, final String source )
    {
        // check error return
        return parsePosition.getIndex() == 0 || parseFullOnlyFlag && parsePosition.getIndex() != source.length();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.text.DecimalFormat#parse(java.lang.String)
     */
    @Override
    public Number parse( final String source ) throws ParseException
    {
        final ParsePosition parsePosition = new ParsePosition( 0 );

        // An error is either nothing parsed (index 0) or trailing text left over, e.g. "1.5x"
        // stops at index 3 of 4 and fails.
        final Number result = parse( source, parsePosition );

        // check error return
        if ( isEror( parsePosition, source ) )
        {
            // For trailing-text failures getErrorIndex is -1, so the exception carries -1.
            throw new ParseException( "Unparseable number: \"" + source + "\"", parsePosition.getErrorIndex() );
        }

        return result;
    }

    /**
     * Modifies the incoming source string to use the decimal separator
     * character for the current locale instead of the English decimal separator
     * character.
     * 
     * {@inheritDoc}
     * 
     * @see java.text.DecimalFormat#parse(java.lang.String,
     *      java.text.ParsePosition)
     */
    @Override
    public Number parse( String source, ParsePosition pos )
    {
        // Modify decimal separator if not using the English locale.
        if ( UtilFns.getDecimalSeparator() != '.' )
        {
            // Every '.' becomes the locale separator, e.g. with ',' "3.14" is parsed as "3,14". A
            // null source throws here. Both parse(String) and parseNumber pass through this
            // method.
            source = source.replace( '.', UtilFns.getDecimalSeparator() );
        }

        // Parse new source string
        return super.parse( source, pos );
    }

    /**
     * This method returns the given string parsed using the current
     * (set-up) context information, or throws a
     * {@code NumberFormatException} if the given text string does not
     * represent a valid number format of the current format objects.
     *
     * @param source  String to be parsed for number
     * @return Number value found in given String
     * @throws NullPointerException if given String is null
     * @throws NumberFormatException if Text does not represent a valid number format
     */
    public Number parseNumber( String source ) throws NumberFormatException
    {
        final ParsePosition parsePosition = new ParsePosition( 0 );

        // Same checks as parse(String), but an unchecked NumberFormatException is thrown.
        final Number result = parse( source, parsePosition );

        // Check error return
        if ( isEror( parsePosition, source ) )
        {
            throw new NumberFormatException( "Unparseable number: \"" + source + "\" at index " + parsePosition.getErrorIndex() );
        }

        return result;
    }

}

package edu.valrotra.epo.jamaseis.common;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * JamaseisDecimalFormatter provides access to a core set of double to string
 * formatters.
 *
 */
public final class JamaseisDecimalFormatter
{
    /**
     * TYPE defines various decimal formatters.
     *
     */
    public static enum TYPE
    {
        /** Elevation value. */
        ELEVATION( UtilFns.createNumberFormat( "#.##", RoundingMode.HALF_UP ) ),
        /** Filter value. */
        FILTER( UtilFns.createNumberFormat( "#.####", RoundingMode.HALF_UP ) ),
        /** Latitude value. */
        LATITUDE( UtilFns.createNumberFormat( "#.###", RoundingMode.HALF_UP ) ),
        /** Longitude value. */
        LONGITUDE( UtilFns.createNumberFormat( "#.###", RoundingMode.HALF_UP ) );

        /** the number format. */
        private final NumberFormat nf;

        /**
         * Formatter type constructor
         * 
         * @param nf the number format.
         */
        TYPE( final NumberFormat nf )
        {
            // Each constant holds one formatter built when the enum loads, shared by every caller.
            this.nf = nf;
        }

        /**
         * Getter method for the number format.
         * 
         * @return the number format.
         */
        public NumberFormat getNumberFormat()
        {
            return nf;
        }
    }

    /**
     * @param type
     * @param value
     * @return the formatted value
     */
    public static String format( TYPE type, double value )
    {
        final NumberFormat nf = type.getNumberFormat();

        // NumberFormat is not thread-safe and each TYPE shares one instance, so every use locks on
        // it.
        synchronized ( nf )
        {
            // For ELEVATION ("#.##", HALF_UP) 2.125 becomes 2.13 and 2.5 stays 2.5; trailing zeros
            // are dropped.
            return nf.format( value );
        }
    }

    /**
     * @param elevation
     * @return the formatted elevation
     */
    public static String formatElevation( double elevation )
    {
        return format( TYPE.ELEVATION, elevation );
    }

    /**
     * @param filterValue
     * @return the formatted filter value
     */
    public static String formatFilterValue( double filterValue )
    {
        return format( TYPE.FILTER, filterValue );
    }

    /**
     * @param latitude
     * @return the formatted latitude
     */
    public static String formatLatitude( double latitude )
    {
        return format( TYPE.LATITUDE, latitude );
    }

    /**
     * @param longitude
     * @return the formatted longitude
     */
    public static String formatLongitude( double longitude )
    {
        return format( TYPE.LONGITUDE, longitude );
    }

    /**
     * @param type
     * @return number format precision for the given formatter type.
     */
    public static int getPrecision( TYPE type )
    {
        final NumberFormat nf = type.getNumberFormat();

        synchronized ( nf )
        {
            // Equals the count of '#' after the point: 2 for ELEVATION, 4 for FILTER, 3 for
            // LATITUDE and LONGITUDE.
            return nf.getMaximumFractionDigits();
        }
    }

    /**
     * Private constructor denying access to constructor.
     */
    private JamaseisDecimalFormatter()
    {
        /* Prevent construction */
    }

}

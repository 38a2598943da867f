package edu.valrotra.epo.jamaseis.common;

/**
 * JamaseisProperties
 *
 */
public class JamaseisProperties implements TextConstants, TimeConstants
{
    /**
     * Key to system properties.
     *
     */
    public static enum Key
    {
        /** Use web service to determine valid regions. */
        JAMASEIS_DATASELECT_WS( Boolean.FALSE ),

        /**
         * Device properties filename extension.
         */
        JAMASEIS_DEVICE_PROP_FILE_EXT( ".props" ),

        /** Disables the globe (as opposed to flat world map). */
        JAMASEIS_DISABLEGLOBE( Boolean.FALSE ),

        /**
         * Number of seconds to wait before attempting to reconnect to a server
         * by the DMC.
         */
        JAMASEIS_DMC_CONNECTION( 0 ),

        /**
         * Default time in days to go back initially when retrieving data from
         * some DMC server.
         */
        JAMASEIS_DMC_DEFAULT_BACKFILL( 3.0 ),

        /**
         * Number of seconds to wait in between buffer grabs. The default is
         * zero to grab all available buffers.
         */
        JAMASEIS_DMC_SSINT( 0 ),

        /** A list of serial ports to exclude from Jamaseis. */
        JAMASEIS_EXCLUDED_SERIAL_PORTS( new String[] { "Bluetooth", "dev/cu", "URT1", "URT2", "wlan-debug", "debug-console" } ),

        /**
         * The gap during times of start up or times when no data are received
         * will be the gap length returned by the device multiplied by this
         * factor.
         */
        JAMASEIS_GAP_THRESHOLD_FACTOR( 20 ),

        /**
         * JAMASEIS_INTERVAL_PERCENT limits the accuracy of time to a fraction
         * of the sampling interval
         */
        JAMASEIS_INTERVAL_PERCENT( 0.95 ),

        /** The interval between checks for log file changes. */
        JAMASEIS_LOGPROPFILEWATCHDELAY( 60000L ),

        /**
         * The maximum allowable magnitude for a seismogram and spectra graph.
         * This is used to establish the minimum height of a graph so the graph
         * does not over react too small data.
         */
        JAMASEIS_MAX_MAGNITUDE_VAL( 2000 ),

        /**
         * Disables the splash screen.
         */
        JAMASEIS_NO_SPLASH( Boolean.FALSE ),

        /** Java preferences path name. */
        JAMASEIS_PREFERENCES_PATHNAME( "/edu/valrotra/epo/jamaseis/options" ),

        /** Number of microseconds to wait for a response from a remote server. */
        JAMASEIS_REMOTE_SSINT( 0 ),

        /** Reset the user options to the default options. */
        JAMASEIS_RESET_TO_DEFAULTS( Boolean.FALSE ),

        /** Factory for serial port connection objects. */
        JAMASEIS_SERIAL_PORT_FACTORY( null ),

        /** The default address for the server. */
        JAMASEIS_SERVERADDRESSDEFAULT( null ),

        /**
         * Set to true to indicate the JAMASEIS is being run in test mode.
         */
        JAMASEIS_TEST( BOOLEAN_FALSE_TEXT ),

        /** Set the default timezone for JAMASEIS. */
        JAMASEIS_TIMEZONE_DEFAULT( "UTC" );

        /** The default value. */
        private final Object def;

        /**
         * Constructor using the default value.
         *
         * @param def
         */
        Key( Object def )
        {
            // The type of the default picks the getter that works: Boolean for isPropertyTrue,
            // Double, Integer or Long for the numeric getters, and String[] for getPropertyArray.
            // The others throw IllegalArgumentException. JAMASEIS_TEST has text, not Boolean.
            this.def = def;
        }

        /**
         * Getter for the default value.
         *
         * @return the default value
         */
        public Object getDefault()
        {
            return def;
        }
    }

    /** what initial amount of data should be retrieved (days converted to ms). */
    private static final long DEFAULT_BACKFILL_TIME = (long)( getPropertyDouble( Key.JAMASEIS_DMC_DEFAULT_BACKFILL ) * 8.64E07 );

    /** test flag */
    private static final boolean TEST_FLAG = !BOOLEAN_FALSE_TEXT.equalsIgnoreCase( getProperty( Key.JAMASEIS_TEST ) );

    /**
     * @return what initial amount of data should be retrieved.
     */
    public static long getDmcDefaultBackfill()
    {
        // Fixed when the class loads as days times 86,400,000 ms; the default 3.0 days gives
        // 259,200,000 ms. Later property changes have no effect.
        return DEFAULT_BACKFILL_TIME;
    }

    /**
     * @param key
     * @return key text
     */
    private static String getKeyText( Key key )
    {
        // The property name is the enum constant name, e.g. -DJAMASEIS_TEST.
        return key.toString();
    }

    /**
     * @param key
     * @return property text or default value
     */
    public static String getProperty( Key key )
    {
        // A system property that is set always wins over the key's default.
        return System.getProperty( getKeyText( key ), UtilFns.getString( key.def ) );
    }

    /**
     * @param key
     * @param def
     * @return property text or default value
     */
    public static String getProperty( Key key, String def )
    {
        // Only for keys whose built-in default is null (JAMASEIS_SERIAL_PORT_FACTORY,
        // JAMASEIS_SERVERADDRESSDEFAULT), so a caller default never replaces a built-in one.
        if ( key.def != null )
        {
            throw new IllegalArgumentException( "key " + key + " does not have a default of null" );
        }

        return System.getProperty( getKeyText( key ), def );
    }

    /**
     * @param key
     * @return property array text or default value
     */
    public static String[] getPropertyArray( Key key )
    {
        if ( !( key.def instanceof String[] ) )
        {
            throw new IllegalArgumentException( "key " + key + " is not an array" );
        }

        // Reads the raw property, so an unset key returns the default array itself, the same
        // instance on every call.
        final String s = System.getProperty( getKeyText( key ) );

        if ( s == null )
        {
            return (String[])key.def;
        }

        // A property set to no text yields EMPTY_TEXT_ARRAY, because split would give a
        // one-element array.
        if ( s.length() == 0 )
        {
            return EMPTY_TEXT_ARRAY;
        }

        // Items are not trimmed: "a, b" gives "a" and " b".
        return s.split( "," );
    }

    /**
     * @param key
     * @return property double value text or default value
     */
    public static double getPropertyDouble( Key key )
    {
        if ( !( key.def instanceof Double ) )
        {
            throw new IllegalArgumentException( "key " + key + " is not a double" );
        }

        final String s = getProperty( key );
        if ( s != null )
        {
            try
            {
                // Any parse failure falls back to the key's default without being reported.
                return UtilFns.parseNumber( s ).doubleValue();
            }
            catch ( Exception ex )
            {
                // ignore problem
            }
        }

        return ( (Double)key.def ).doubleValue();
    }

    /**
     * @param key
     * @return property integer value text or default value
     */
    public static int getPropertyInt( Key key )
    {
        if ( !( key.def instanceof Integer ) )
        {
            throw new IllegalArgumentException( "key " + key + " is not an integer" );
        }

        final String s = getProperty( key );
        if ( s != null )
        {
            try
            {
                // parseInt does not trim, so " 5" fails and the default is returned.
                return Integer.parseInt( s );
            }
            catch ( Exception ex )
            {
                // ignore problem
            }
        }

        return ( (Integer)key.def ).intValue();
    }

    /**
     * @param key
     * @return property long integer value text or default value
     */
    public static long getPropertyLong( Key key )
    {
        if ( !( key.def instanceof Long ) )
        {
            throw new IllegalArgumentException( "key " + key + " is not a long integer" );
        }

        final String s = getProperty( key );
        if ( s != null )
        {
            try
            {
                // Suffixes are rejected: "60000L" fails and the default is returned.
                return Long.parseLong( s );
            }
            catch ( Exception ex )
            {
                // ignore problem
            }
        }

        return ( (Long)key.def ).longValue();
    }

    /**
     * @param key
     * @return true if the property is true
     */
    public static boolean isPropertyTrue( Key key )
    {
        if ( !( key.def instanceof Boolean ) )
        {
            throw new IllegalArgumentException( "key " + key + " is not a boolean" );
        }

        final String s = System.getProperty( getKeyText( key ) );
        if ( s != null )
        {
            // Reads the raw property. Only "true", ignoring case, gives true; any other value that
            // is set, e.g. "yes" or "1", gives false rather than the default.
            return Boolean.parseBoolean( s );
        }

        return ( (Boolean)key.def ).booleanValue();
    }

    /**
     * @return true if we are in test mode
     */
    public static boolean isTest()
    {
        // Read once when the class loads. Any value other than BOOLEAN_FALSE_TEXT, ignoring case,
        // turns test mode on, so unlike isPropertyTrue, unrecognised text counts as true.
        return TEST_FLAG;
    }

}

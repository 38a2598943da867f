package edu.valrotra.epo.jamaseis.common;

/**
 * IStaChaNetLoc serves as an interface definition for comparable objects that have a
 * Station, Channel, Network, and Location (id).
 *
 */
public interface IStaChaNetLoc extends com.fendalia.slinkutil.IStaChaNetLoc, TextConstants
{
    /** The default channel code value. */
    static final String DEFAULT_CHANNEL_CODE = "BHZ";

    /** The default location code value. */
    static final String DEFAULT_LOCATION_CODE = "00";

    /** The default network code. */
    static final String DEFAULT_NETWORK_CODE = "S";

    /** Separator between name and value in the unique ID */
    static final String UNIQUE_ID_SEPARATOR_TEXT = "_";

    /** The maximum channel code length. */
    static final int MAX_CHANNEL_CODE_LENGTH = 3;

    /** The maximum location code length. */
    static final int MAX_LOCATION_CODE_LENGTH = 2;

    /** The maximum network code length. */
    static final int MAX_NETWORK_CODE_LENGTH = 2;

    /** The maximum station code length. */
    static final int MAX_STATION_CODE_LENGTH = 5;

    /** The maximum unique ID length. */
    static final int MAX_UNIQUE_ID_LENGTH = 15;

    /**
     * Provides the comparator object for comparison operations.
     *
     * @return the comparator object for comparison operations.
     */
    String getComparatorObject();
}

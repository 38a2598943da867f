package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

/**
 * ISourceProperties represents the unchanging data properties for some data source.
 *
 */
public interface ISourceProperties extends IStaChaNetLoc, TextConstants
{
    /** The DEFAULT_ELEVATION option. */
    double DEFAULT_ELEVATION = 0.0;

    /** Default value to use whether we should send data. */
    boolean DEFAULT_SENDING_DATA = false;

    /** Default value to use whether we should send screen shots. */
    boolean DEFAULT_SENDING_SCREENSHOTS = false;

    /**
     * IStaChaNetLoc sets the default channel code to "BHZ" and the maximum length to
     * MAX_CHANNEL_CODE_LENGTH (3).
     */
    @Override
    String getChannelCode();

    /**
     * Provides the device type properties.
     *
     * @return the device type properties.
     */
    IDeviceProperties getDeviceType();

    /**
     * Provides the device elevation.
     *
     * @return the device elevation.
     */
    double getElevation();

    /**
     * Provides the device latitude.
     *
     * @return the device latitude.
     */
    float getLatitude();

    /**
     * Provides the device location.
     *
     * @return the device location.
     */
    String getLocation();

    /**
     * Separate from getLocation(); IStaChaNetLoc sets the default to "00" and the maximum length
     * to 2.
     */
    @Override
    String getLocationCode();

    /**
     * Provides the device longitude.
     *
     * @return the device longitude.
     */
    float getLongitude();

    /**
     * Provides the device name.
     *
     * @return the device name.
     */
    String getName();

    /**
     * IStaChaNetLoc sets the default network code to "S" and the maximum length to 2.
     */
    @Override
    String getNetworkCode();

    /**
     * Provides the number of channels in the set.
     *
     * @return the number of channels in the set.
     */
    default int getNumChannels()
    {
        // Single channel by default; a source with several channels must override this.
        return 1;
    }

    /**
     * Provides the password for accessing a protected device.
     *
     * @return the device password.
     */
    String getPassword();

    /**
     * Provides the screen shot interval for this device.
     *
     * @return the screen shot interval for this device.
     */
    int getScreenShotInterval();

    /**
     * IStaChaNetLoc sets the maximum station code length to MAX_STATION_CODE_LENGTH (5).
     */
    @Override
    String getStationCode();

    /**
     * Provides the time offset for this data source.
     * 
     * @return the time offset for this data source.
     */
    long getTimeOffset();

    /**
     * Unique ID that identifies source of input.
     * 
     * @return Unique ID that identifies source of input.
     */
    @Override
    String getUniqueId();

    /**
     * Test whether we should be sending the data to the server.
     *
     * @return true if we should be sending the data to the server.
     */
    boolean isSendingData();

    /**
     * Test whether we should be sending the screen shots to the server.
     *
     * @return true if we should be sending the screen shots to the server.
     */
    boolean isSendingScreenshots();

}

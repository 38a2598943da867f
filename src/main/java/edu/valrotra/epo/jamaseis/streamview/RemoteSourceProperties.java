package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

/**
 * Represents properties of remote sources.
 */
public final class RemoteSourceProperties extends SourceProperties {

    /**
     * Read once when the class loads and shared by every remote source. Later property changes do
     * not affect it.
     */
    private static final int screenShotInterval = JamaseisProperties.getPropertyInt(JamaseisProperties.Key.JAMASEIS_REMOTE_SSINT);

    /**
     * RemoteSourceProperties constructor.
     *
     * @param other existing source properties
     */
    public RemoteSourceProperties(ISourceProperties other) {
        // Copies the identity, position and SEED codes, but never the sending flags or password;
        // those are always false, false and "". The time offset is set afterwards because no
        // constructor takes it.
        this(
                other.getName(),
                other.getUniqueId(),
                other.getLocation(),
                other.getLatitude(),
                other.getLongitude(),
                other.getDeviceType(),
                other.getElevation(),
                other.getStationCode(),
                other.getNetworkCode(),
                other.getChannelCode(),
                other.getLocationCode());
        setTimeOffset(other.getTimeOffset());
    }

    /**
     * RemoteSourceProperties constructor (uses an elevation of 0).
     *
     * @param stationName station name
     * @param uniqueId unique Id
     * @param location location
     * @param latitude latitude
     * @param longitude longitude
     * @param deviceType device type (not null)
     */
    public RemoteSourceProperties(
            String stationName,
            String uniqueId,
            String location,
            float latitude,
            float longitude,
            IDeviceProperties deviceType) {

        // Elevation defaults to 0.
        this(stationName, uniqueId, location, latitude, longitude, deviceType, 0.0);
    }

    /**
     * RemoteSourceProperties constructor (without SEED codes).
     *
     * @param stationName station name
     * @param uniqueId unique Id
     * @param location location
     * @param latitude latitude
     * @param longitude longitude
     * @param deviceType device type (not null)
     * @param elevation Elevation
     */
    public RemoteSourceProperties(
            String stationName,
            String uniqueId,
            String location,
            float latitude,
            float longitude,
            IDeviceProperties deviceType,
            double elevation) {
        // Remote sources are always built with sending data and screenshots off and an empty
        // password.
        super(stationName, uniqueId, location, latitude, longitude, deviceType, false, false, elevation, "");
    }

    /**
     * RemoteSourceProperties constructor.
     *
     * @param stationName name of station
     * @param uniqueId unique Id
     * @param location location of station
     * @param latitude latitude of station
     * @param longitude longitude of station
     * @param deviceType device type of station
     * @param elevation elevation of station
     * @param stationCode station code
     * @param networkCode network code
     * @param channelCode channel code
     * @param locationCode location code
     */
    public RemoteSourceProperties(
            String stationName,
            String uniqueId,
            String location,
            float latitude,
            float longitude,
            IDeviceProperties deviceType,
            double elevation,
            String stationCode,
            String networkCode,
            String channelCode,
            String locationCode) {
        super(stationName, uniqueId, location, latitude, longitude, deviceType, false, false, elevation, stationCode,
                networkCode, channelCode, locationCode, "");
    }

    @Override
    public int getScreenShotInterval() {
        return screenShotInterval;
    }
}

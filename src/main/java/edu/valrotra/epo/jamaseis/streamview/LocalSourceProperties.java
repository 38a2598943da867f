package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesConst;

/**
 * A data object that contains properties that are specific to local sources (serial devices).
 */
public final class LocalSourceProperties extends SourceProperties {

    private final String commPort;
    private final int screenShotInterval;
    private final ISerialProperties serialProperties;

    /**
     * LocalSourceProperties constructor.
     *
     * @param stationName station name
     * @param uniqueId unique Id
     * @param location location
     * @param latitude latitude
     * @param longitude longitude
     * @param deviceType device type (not null)
     * @param serialProperties serial properties (UNKNOWN is used if null)
     * @param sendingData sending data flag
     * @param sendingScreenshots sending screenshots flag
     * @param screenShotInterval screenshot interval
     * @param password password
     * @param commPort comm port
     * @param elevation elevation
     */
    public LocalSourceProperties(
            String stationName,
            String uniqueId,
            String location,
            float latitude,
            float longitude,
            IDeviceProperties deviceType,
            ISerialProperties serialProperties,
            boolean sendingData,
            boolean sendingScreenshots,
            int screenShotInterval,
            String password,
            String commPort,
            double elevation) {
        super(stationName, uniqueId, location, latitude, longitude, deviceType,
                sendingData, sendingScreenshots, elevation, password);
        this.screenShotInterval = screenShotInterval;
        this.commPort = commPort;

        // A null value is replaced with UNKNOWN, so getNumChannels and hashCode never see null.
        if (serialProperties == null) {
            serialProperties = SerialPropertiesConst.UNKNOWN;
        }
        this.serialProperties = serialProperties;
    }

    /**
     * Checks if passed object has same properties as this object.
     */
    @Override
    public boolean equals(Object obj) {
        // Null and non-local properties are never equal. Fields not compared here are left to
        // SourceProperties.equals.
        if (!(obj instanceof LocalSourceProperties)) {
            return false;
        }

        LocalSourceProperties other = (LocalSourceProperties) obj;

        if (!UtilFns.equals(commPort, other.commPort)) {
            return false;
        }
        if (isSendingData() != other.isSendingData()) {
            return false;
        }
        if (isSendingScreenshots() != other.isSendingScreenshots()) {
            return false;
        }
        if (!UtilFns.equals(serialProperties, other.serialProperties)) {
            return false;
        }

        return super.equals(obj);
    }

    public String getCommPort() {
        return commPort;
    }

    @Override
    public int getNumChannels() {
        return serialProperties.getNumChannels();
    }

    @Override
    public int getScreenShotInterval() {
        return screenShotInterval;
    }

    public ISerialProperties getSerialProperties() {
        return serialProperties;
    }

    @Override
    public int hashCode() {
        // A null or empty password adds 0, so the two hash alike. serialProperties is never null
        // after construction.
        int hash = 7;
        hash = 53 * hash + (isSendingData() ? 1 : 0);
        hash = 53 * hash + (isSendingScreenshots() ? 1 : 0);
        hash = 53 * hash + screenShotInterval;
        hash = 53 * hash + (!UtilFns.isEmpty(getPassword()) ? getPassword().hashCode() : 0);
        hash = 53 * hash + (this.commPort != null ? this.commPort.hashCode() : 0);
        hash = 53 * hash + this.serialProperties.hashCode();
        return hash;
    }
}

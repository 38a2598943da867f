/*
 * Reads per-station settings from a numbered options file. The key for station n and setting s is
 * "n.s", for example "2.latitude". getScnls walks n = 1, 2, … and builds the station list, and the
 * per-field getters are then called with the same index for each station. Device types are
 * resolved through DeviceManager, either by numeric ID or by name.
 */
package edu.valrotra.epo.jamaseis.network.sender;

import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.OptionsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class SeedLinkSenderOptionsManager extends OptionsManager {

    /** DEVICETYPE_KEY */
    public static final String DEVICETYPE_KEY = "devicetype";

    /** ELEVATION_KEY */
    public static final String ELEVATION_KEY = "elevation";

    /** KEY_SEP_TEXT */
    public static final String KEY_SEP_TEXT = ".";

    /** LATITUDE_KEY */
    public static final String LATITUDE_KEY = "latitude";

    /** LOCATION_KEY */
    public static final String LOCATION_KEY = "location";

    /**
     * Log4j Logger
     */
    private static final Logger logger = JamaseisLog.getLogger(
        SeedLinkSenderOptionsManager.class);

    /** LONGITUDE_KEY */
    public static final String LONGITUDE_KEY = "longitude";

    /** PASSWORD_KEY */
    public static final String PASSWORD_KEY = "password";

    /** SCNL_KEY */
    public static final String SCNL_KEY = "scnl";

    /**
     * @param deviceTypeName
     */
    public static IDeviceProperties parseDeviceType(
            final String deviceTypeName) {
        // A non-empty value is first tried as a numeric device ID. If parsing or the lookup
        // throws, it falls back to a lookup by the raw string, which also handles empty input.
        if (!UtilFns.isEmpty(deviceTypeName)) {
            try {
                final int deviceTypeId = Integer.valueOf(deviceTypeName);
                return DeviceManager.getInstance().getDeviceType(deviceTypeId);
            } catch (final Exception ex) {
            }
        }
        return DeviceManager.getInstance().getDeviceType(deviceTypeName);
    }

    /**
     * Default Constructor
     */
    public SeedLinkSenderOptionsManager() {
        // Same as passing options.props from the working directory.
        this(new File("options.props"));
    }

    /**
     * Constructor
     *
     * @param file File
     */
    public SeedLinkSenderOptionsManager(final File file) {
        super(file);
    }

    /**
     * @param stationCount
     */
    public IDeviceProperties getDeviceType(final int stationCount) {
        // Missing keys yield an empty string, which parseDeviceType resolves by name.
        final String deviceTypeName = getString(getKey(stationCount,
            DEVICETYPE_KEY), "");
        return parseDeviceType(deviceTypeName);
    }

    /**
     * @param stationCount
     */
    public double getElevation(final int stationCount) {
        return getDouble(getKey(stationCount, ELEVATION_KEY));
    }

    protected String getKey(final int key1, final String key2) {
        // For example, key1 = 3 and key2 "password" give "3.password".
        return key1 + KEY_SEP_TEXT + key2;
    }

    /**
     * @param stationCount
     */
    public float getLatitude(final int stationCount) {
        return getFloat(getKey(stationCount, LATITUDE_KEY));
    }

    /**
     * @param stationCount
     */
    public String getLocation(final int stationCount) {
        return getString(getKey(stationCount, LOCATION_KEY), "");
    }

    /**
     * @param stationCount
     */
    public float getLongitude(final int stationCount) {
        return getFloat(getKey(stationCount, LONGITUDE_KEY));
    }

    /**
     * @param stationCount
     */
    public String getPassword(final int stationCount) {
        return getString(getKey(stationCount, PASSWORD_KEY), "");
    }

    /**
     * @param stationCount
     */
    public String getScnl(final int stationCount) {
        return getString(getKey(stationCount, SCNL_KEY), "");
    }

    /** Reads the configured SCNLs; empty if a duplicate or missing password is found. */
    public IStaChaNetLoc[] getScnls() {
        final List<IStaChaNetLoc> scnls = new ArrayList<IStaChaNetLoc>();
        // The loop ends at the first index with no SCNL, so numbering must have no gaps. With
        // 1.scnl and 3.scnl set but 2.scnl missing, only station 1 is returned. The index >= 1
        // test only fails on integer overflow.
        for (int index = 1; index >= 1; ++index) {
            String scnlSpec = getScnl(index);
            if (scnlSpec.isEmpty()) {
                break;
            }
            final IStaChaNetLoc scnl = new StaChaNetLoc(scnlSpec);
            // Duplicates are detected with StaChaNetLoc equality. Any duplicate discards every
            // SCNL, including the ones already accepted.
            if (scnls.contains(scnl)) {
                logger.warn("Duplicate SCNL: {}", scnl);
                scnls.clear();
                break;
            }
            scnlSpec = getPassword(index);
            // A station without a password also empties the whole list, so nothing is sent.
            if (scnlSpec.isEmpty()) {
                logger.warn("No password for SCNL: {}", scnl);
                scnls.clear();
                break;
            }
            scnls.add(scnl);
        }
        return scnls.toArray(new IStaChaNetLoc[scnls.size()]);
    }

}

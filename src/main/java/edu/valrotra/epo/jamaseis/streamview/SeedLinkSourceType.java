/*
 * Lists the SeedLink source kinds, pairing each device type with a default server address.
 * SEEDLINK has a null address. Display text comes from the device's display name, and the title
 * adds " source".
 */
package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;

public enum SeedLinkSourceType implements TextConstants {

    RASPBERRYSHAKE(IDeviceProperties.RASPBERRYSHAKE, "rs.local:18000"),
    SEEDLINK(IDeviceProperties.SEEDLINK, null);

    private final IDeviceProperties deviceType;
    private final String sladdr;

    private SeedLinkSourceType(IDeviceProperties deviceType, String sladdr) {
        this.sladdr = sladdr;
        this.deviceType = deviceType;
    }

    public IDeviceProperties getDeviceType() {
        return deviceType;
    }

    public String getSladdr() {
        return sladdr;
    }

    public String getText() {
        return deviceType.getDisplayName();
    }

    public String getTitle() {
        return getText() +" source";
    }
}

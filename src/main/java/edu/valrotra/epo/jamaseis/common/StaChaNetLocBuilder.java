package edu.valrotra.epo.jamaseis.common;

import edu.valrotra.epo.jamaseis.dmcselectionview.ChannelOrientation;

/**
 * Mutable: equality and hash depend on the current codes, so changing an instance while it is a
 * key in a hash collection breaks lookups.
 */
public class StaChaNetLocBuilder implements IStaChaNetLoc {
    /**
     * The channel code for this station, like BHZ.
     */
    private final StringBuilder channelCode;

    /**
     * Optional location code for this station.
     */
    private final StringBuilder locationCode;

    /**
     * The network code for this station.
     */
    private final StringBuilder networkCode;

    /**
     * The station code part of this station, like KHU.
     */
    private final StringBuilder stationCode;

    /**
     * Initialize object with an empty station code and the default network, channel and location codes.
     */
    public StaChaNetLocBuilder() {
        // The initial capacities equal the field widths, and set() never appends past the
        // capacity.
        channelCode = new StringBuilder(3);
        locationCode = new StringBuilder(2);
        networkCode = new StringBuilder(2);
        stationCode = new StringBuilder(5);

        // Same defaults that StaChaNetLoc gives a bare station name.
        this.setStationCode("");
        this.setNetworkCode("S");
        this.setChannelCode("BHZ");
        this.setLocationCode("00");
    }

    /**
     * This equals implementation allows for the comparison between any class extending IStaChaNetLoc and any other class extending IStaChaNetLoc.
     *
     * @param obj
     * Second object to compare
     *
     * @return True if the uniqueId's of this and obj are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return StaChaNetLoc.equals(this, obj);
    }

    /**
     * @return The channel code for this station, like BHZ.
     */
    @Override
    public final String getChannelCode() {

        return channelCode.toString();
    }


    /**
     * Return a Strings with every field right padded. For instance, station would take up 5 characters in the string. Similar for other items.
     *
     * @return String representing formatted object.
     */
    @Override
    public String getComparatorObject() {
        return StaChaNetLoc.getComparatorObject(this);
    }

    /**
     * @return The location code for this station.
     */
    @Override
    public final String getLocationCode() {
        return locationCode.toString();
    }

    /**
     * @return The network code for this station. W, F, etc.
     */
    @Override
    public final String getNetworkCode() {
        return networkCode.toString();
    }

    /**
     * @return The station name. IRCD, VOYA, etc.
     */
    @Override
    public String getStationCode() {
        return stationCode.toString();
    }

    /**
     * @return unique id for this station.
     */
    @Override
    public final String getUniqueId() {
        // Always the four-part form with no "00" fallback. For S/BHZ/00 codes, StaChaNetLoc's
        // computed id is the station alone, so the two are not equal under uniqueId comparison.
        return networkCode + "_" + stationCode + "_" + locationCode + "_" + channelCode;
    }

    /**
     * Hash code is based on the uniqueId.
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return StaChaNetLoc.hashCode(this);
    }

    /**
     * Replace the contents of the StringBuilder with the text trimmed, upper cased and truncated.
     *
     * @param sb
     * The StringBuilder to set.
     * @param s
     * The text to set, or null or empty to clear.
     * @param maxLength
     * The max number of characters to keep.
     */
    private void set(StringBuilder sb, String s, int maxLength) {
        // Cleared first, so null or empty input leaves the field empty.
        sb.setLength(0);

        if (s != null && !s.isEmpty()) {

            s = StaChaNetLoc.trimUpper(s, maxLength);

            // Caps the length at the capacity so the builder does not grow past the field width.
            if (s.length() > sb.capacity()) {
                sb.append(s, 0, sb.capacity());
            } else {
                sb.append(s);
            }
        }
    }

    public void setChannelCode(String s) {
        set(channelCode, s, 3);
    }

    /**
     * Set the last character of the channel code to the orientation code for 'channelIndex'.
     *
     * @param channelIndex
     */
    public void setChannelIndex(int channelIndex) {
        // setCharAt(2) needs exactly three characters, so a channel code of any other length,
        // including empty, is first reset to BHZ. A three-character code such as HHZ keeps its
        // first two letters.
        if (channelCode.length() != "BHZ".length()) {
            set(channelCode, "BHZ", 3);
        }

        char ch = ChannelOrientation.getChannelOrientationCode(channelIndex);

        channelCode.setCharAt(2, ch);
    }

    public void setLocationCode(String s) {
        set(locationCode, s, 2);
    }

    public void setNetworkCode(String s) {
        set(networkCode, s, 2);
    }

    public void setStationCode(String s) {
        set(stationCode, s, 5);
    }

    public final void setUniqueId(String s) {

        // Same parsing as StaChaNetLoc(String), but the id itself is not stored; getUniqueId
        // always rebuilds it from the codes.
        s = StaChaNetLoc.trimUpper(s, 15);

        String[] st = s.split("_", 4);

        if (st.length == 4) {
            this.setNetworkCode(st[0]);
            this.setStationCode(st[1]);
            this.setLocationCode(st[2]);
            this.setChannelCode(st[3]);
        } else {
            // set() cuts the station to 5 characters, so the station-only text "ABCDEFG" becomes
            // "ABCDE".
            this.setStationCode(s);
            this.setNetworkCode("S");
            this.setChannelCode("BHZ");
            this.setLocationCode("00");
        }
    }

    @Override
    public String toString() {
        return StaChaNetLoc.toString(this);
    }
}
/* StaChaNetLocBuilder */

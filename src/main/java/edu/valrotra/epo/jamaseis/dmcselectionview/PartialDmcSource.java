package edu.valrotra.epo.jamaseis.dmcselectionview;

/**
 * A station entry with a channel type and a position, used to fill the selection view.
 */
public final class PartialDmcSource implements Comparable<PartialDmcSource> {

    public static final String SEP_TEXT = ".";
    private final ChannelType channelType;
    private final float latitude;
    private final float longitude;
    private final String networkCode;
    private final String stationCode;

    public PartialDmcSource(String networkCode, String stationCode, ChannelType channelType, float latitude, float longitude) {
        this.networkCode = networkCode;
        this.stationCode = stationCode;
        this.channelType = channelType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Compares this object with the specified object for order. Returns a negative integer, zero, or a positive integer as
     * this object is less than, equal to, or greater than the specified object.
     *
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
     * specified object
     * @throws NullPointerException if the specified object is null
     */
    @Override
    public int compareTo(PartialDmcSource s) {
        // Ordering, equality and hash use toString: network, station and coordinates. Channel type
        // is ignored, so entries differing only in channel type are equal.
        return this.toString().compareTo(s.toString());
    }

    /**
     * Indicates whether some other object is equal to this one.
     *
     * @param obj the reference object with which to compare
     * @return <tt>true</tt> if this object is the same as the obj argument, <tt>false</tt> otherwise
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof PartialDmcSource) && this.toString().equals(obj.toString());
    }

    public ChannelType getChannelType() {
        return this.channelType;
    }

    public float getLatitude() {
        return this.latitude;
    }

    public float getLongitude() {
        return this.longitude;
    }

    public String getNetworkCode() {
        return this.networkCode;
    }

    public String getStationCode() {
        return this.stationCode;
    }

    /**
     * Returns a hashcode for this <code>PartialDmcSource</code>.
     *
     * @return a hashcode value for this object
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        // Network "XX", station "ABC", latitude 10.5, longitude -20.25 give "XX.ABC (10.5,
        // -20.25)".
        return (this.networkCode + SEP_TEXT + this.stationCode + " (" + this.latitude + ", " + this.longitude + ")");
    }
}

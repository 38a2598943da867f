package edu.valrotra.epo.jamaseis.dmcselectionview;

/**
 * Objects that encapsulate metadata from Data Management Centers. A DmcSource provides sufficient identifying information
 * to allow a Seismogram to be downloaded from one of the IRIS data centers.<br>
 * <br>
 * DmcSource objects follow the channel naming conventions of the FDSN standard.<br>
 * <br>
 * <strong>Note: This class is immutable.</strong>
 */
public final class DmcSource implements Comparable<DmcSource> {

    /**
     * This separator builds toString, which defines ordering, equality and hash.
     */
    private static final String separatorText = "_";
    /**
     * A <code>DmcSource</code> that indicates no selection.
     */
    public static final DmcSource NONE = new DmcSource("", 0, 0, "", "", "", "", "", 0, 0);
    /**
     * These fields are assigned only in the constructor.
     */
    private String channelCode;
    private String deviceName;
    private double elevation;
    private float latitude;
    private String location;
    private String locationCodel;
    private float longitude;
    private String networkCode;
    private double sampleRate;
    private String stationCode;

    /**
     * Constructs a new <code>DmcSource</code>.
     *
     * @param location a string referencing a nearby location on land, most frequently a city, although it can be a place
     * name
     * @param latitude the latitude of the site location (in degrees)
     * @param longitude the longitude of the site location (in degrees)
     * @param networkCode the network code, as specified by the IRIS/FDSN
     * @param stationCode the station code as specified by the IRIS/FDSN
     * @param locationCode the location code, as specified by the IRIS/FDSN
     * @param channelCode the channel code, as specified by the IRIS/FDSN
     * @param deviceName a string identifying the sensor equipment
     * @param sampleRate the sampling rate of the data (in samples per second)
     * @param elevation the elevation of the measurement instrument
     */
    public DmcSource(String location, float latitude, float longitude, String networkCode, String stationCode, String locationCode, String channelCode, String deviceName, double sampleRate, double elevation) {
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.networkCode = networkCode;
        this.stationCode = stationCode;
        this.locationCodel = locationCode;
        this.channelCode = channelCode;
        this.deviceName = deviceName;
        this.sampleRate = sampleRate;
        this.elevation = elevation;
    }

    /**
     * Compares this object with the specified object for order. Returns a negative integer, zero, or a positive integer as
     * this object is less than, equal to, or greater than the specified object.
     *
     * @param dmcs the <code>DmcSource</code> object to be compared
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
     * specified object
     * @throws NullPointerException if the specified object is null
     */
    @Override
    public int compareTo(DmcSource dmcs) {
        // Ordering, equality and hash all use toString, which covers only network, station,
        // location and channel codes. Sources that differ only in place name, coordinates, device,
        // rate or elevation compare equal.
        return this.toString().compareTo(dmcs.toString());
    }

    /**
     * Indicates whether some other object is equal to this one.
     *
     * @param obj the reference object with which to compare
     * @return <tt>true</tt> if this object is the same as the obj argument, <tt>false</tt> otherwise
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof DmcSource) && this.toString().equals(obj.toString());
    }

    /**
     * Returns the channel.
     *
     * @return a string specifying the orientation of the recording instrument
     */
    public String getChannelCode() {
        return this.channelCode;
    }

    /**
     * Returns the sensor make and model.
     *
     * @return a string identifying the sensor equipment
     */
    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * Returns the elevation at which the sensor is located.
     *
     * @return the elevation at which the sensor is located
     */
    public double getElevation() {
        return this.elevation;
    }

    /**
     * Returns the latitude of the DMC.
     *
     * @return the latitude (in degrees)
     */
    public float getLatitude() {
        return this.latitude;
    }

    /**
     * Returns the location of the DMC.
     *
     * @return a string identifying the location of the DMC
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * Returns the location code.
     *
     * @return a string distinguishing multiple instruments operating out of one seismic station or array using identical
     * instrumentation
     */
    public String getLocationCode() {
        return this.locationCodel;
    }

    /**
     * Returns the longitude of the DMC.
     *
     * @return the longitude (in degrees)
     */
    public float getLongitude() {
        return this.longitude;
    }

    /**
     * Returns the network code.
     *
     * @return a string identifying the associated network or group of stations or arrays
     */
    public String getNetworkCode() {
        return this.networkCode;
    }

    /**
     * Returns the sample rate.
     *
     * @return the sample rate (in hertz)
     */
    public double getSampleRate() {
        return this.sampleRate;
    }

    /**
     * Returns the station code.
     *
     * @return a string identifying the station that operates the sensor
     */
    public String getStationCode() {
        return this.stationCode;
    }

    /**
     * Returns a hashcode for this <code>DmcSource</code>.
     *
     * @return a hashcode value for this object
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object
     */
    @Override
    public String toString() {
        // Network "XX", station "ABC", location "00", channel "BHZ" give "XX_ABC_00_BHZ". A null
        // code prints as "null".
        return (this.getNetworkCode() + separatorText + this.getStationCode() + separatorText + this.getLocationCode() + separatorText + this.getChannelCode());
    }
}

package edu.valrotra.epo.jamaseis.eventview;

import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;

/**
 * Read view of an event record shared by the magnitude and distance displays.
 */
public interface IEventRecord
{
    /**
     * Kilometres per degree of great-circle arc on a sphere of mean Earth radius 6371 km.
     */
    public static final double DEGREES_TO_KILOMETERS = 111.195;
    /**
     * EventRecord.getMagnitude tests the literal text. Any other value selects the surface-wave
     * formula.
     */
    public static final String MAG_TYPE_BODY_WAVE = "Body Wave";
    public static final String MAG_TYPE_SURFACE_WAVE = "Surface Wave";

    /**
     * Distance in degrees, 0 until a seismogram location sets it.
     */
    public double getDegreeDistance();

    public IDeviceProperties getDeviceType();

    public double getDistanceInKM();

    public FilterDescriptor getFilter();

    public float getLatitude();

    public String getLocation();

    public float getLongitude();

    /**
     * Return magnitude of this EventRecord.
     * <p>
     * If getMagType() is MAG_TYPE_BODY_WAVE the equation used is:
     * <p>
     * M = log[Amp(T)/Strain(T)/T] + 0.01 * distToStation + 5.9
     * <p>
     * where
     * <blockquote>
     *     Amp = amplitude from leftLine,<br>
     *     Strain = deviceConstant.getDeviceConstant(T),<br>
     *     T = period of this frequency, and<br> 
     *     distToStation = distance in degrees.
     * </blockquote>
     * <p>
     * Otherwise the equation used is:
     * <p>
     * M = log[Amp(T)/Strain(T)/T] + 1.66log[distToStation] + 3.3
     * <p>
     * where
     * <blockquote>
     *     Amp = amplitude from leftLine,<br>
     *     Strain = deviceConstant.getDeviceConstant(T),<br>
     *     T = period of this frequency, and<br> 
     *     distToStation = distance in degrees.
     * </blockquote>
     * 
     *  @return The magnitude.
     */
    public double getMagnitude();

    public String getMagType();

    public String getName();

    public DataRange getSelectedDataRange();

    public String getStationCode();

    public String getUniqueId();

    /**
     * Returns true if this EventRecord's degree distance to station has been
     * calculated.
     * 
     *  @return true if degree distance has been calculated.
     */
    public boolean isDistanceComputed();

    /**
     * Returns true once a magnitude marker line has been placed on this
     * EventRecord.
     * 
     *  @return true if magnitude has been computed
     */
    public boolean isMagnitudeComputed();

}

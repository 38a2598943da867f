package edu.valrotra.epo.jamaseis.UI.globe;

/**
 * Contract for something displayed on the globe
 *
 */
public interface GlobeStation {
    /**
     * Distance in degrees. It is read only when isDistanceDisplayed() returns true.
     */
    double getDegreeDistance();

    int getIDNum();

    float getLatitude();

    float getLongitude();

    String getStationCode();

    String getStationText();

    boolean isDistanceDisplayed();
}

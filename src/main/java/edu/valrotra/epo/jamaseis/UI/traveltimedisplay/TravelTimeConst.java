/*
 * Upper and lower bounds for the zoom level and number of degrees.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

public interface TravelTimeConst
{
    static final int ZOOM_MAX=200;
    static final int ZOOM_MIN=100;
    static final int NUMDEGREES_MAX=180;
    static final int NUMDEGREES_MIN=5;
}

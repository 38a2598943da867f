/*
 * Wraps one GlobeStation as an OpenMap Location made of a fixed-size filled circle marker, a
 * hidden-name label and a second circle centred on it, sized in kilometres, for a distance ring.
 * select and deselect swap the marker fill and the ring line between blue and red, and isSelected
 * reads the state back from the marker fill colour. The setGraphicLocations and setVisible methods
 * move or hide the marker, label and ring together.
 */
package edu.valrotra.epo.jamaseis.UI.globe.openmap;

import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphicConstants;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.coords.LatLonPoint;

import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;

import java.awt.Color;

public class OMStationLocation extends Location {

    private static final int extraLabelXOffs = 0;
    private static final int extraLabelYOffs = 0;
    public static final Color MARKER_COLOR_DESELECT = Color.blue;
    public static final Color MARKER_COLOR_SELECT = Color.red;
    public static final Color MARKER_COLOR_USER = Color.magenta;
    /**
     * Width and height of the marker circle, passed to OMCircle with the station's coordinates.
     */
    private static final int circleSize = 12;
    private static final long serialVersionUID = 1;
    private final OMCircle distanceGraphic;
    private final OMCircle marker;
    private final GlobeStation station;


    /**
     * Changes the colour only when it is exactly the from colour (compared with ==). A magenta
     * user marker is never touched by select or deselect, and selecting an already red marker does
     * nothing.
     */
    private static void changeColor(OMCircle circle, boolean fill,
		 		    Color from, Color to) {
	if (fill) {
	    if (circle.getFillColor() == from) {
		circle.setFillPaint(to);
	    }
	} else if (circle.getLineColor() == from) {
	    circle.setLinePaint(to);
	}
    }


    private static OMCircle createMarker(GlobeStation station) {
	final double lat = station.getLatitude();
	final double lon = station.getLongitude();

	final OMCircle marker = new OMCircle(lat, lon, circleSize, circleSize);
	// A clear outline leaves just the blue fill.
	marker.setLinePaint(OMGraphicConstants.clear);
	marker.setFillPaint(MARKER_COLOR_DESELECT);
		
	return marker;
    }
    
    
    private static void deselect(OMCircle circle, boolean fill) {
	changeColor(circle, fill, MARKER_COLOR_SELECT, MARKER_COLOR_DESELECT);
    }
    
    
    private static void select(OMCircle circle, boolean fill) {
	changeColor(circle, fill, MARKER_COLOR_DESELECT, MARKER_COLOR_SELECT);
    }


    /**
     * The marker is built first so the same OMCircle object goes both to the Location superclass
     * and to the marker field.
     */
    public OMStationLocation(GlobeStation station) {
	this(createMarker(station), station);
    }


    private OMStationLocation(OMCircle marker, GlobeStation station) {
	super(station.getLatitude(), station.getLongitude(),
	      station.getStationText(), marker);

	this.marker = marker;
	this.station = station;
	// The station text is kept only as the Location name, for tooltips and toString, and is not
	// drawn.
	setShowName(false);

	// Starts with radius 0 km, so nothing shows until setDistance sets a radius.
	distanceGraphic = new OMCircle(getLatLon(), 0, Length.KM, -1);
	distanceGraphic.setLinePaint(MARKER_COLOR_DESELECT);
	distanceGraphic.setFillPaint(OMGraphicConstants.clear);
    }


    public void deselect() {
	deselect(marker, true);
	deselect(distanceGraphic, false);
    }


    public OMCircle getDistanceGraphic() {
	return distanceGraphic;
    }


    private LatLonPoint getLatLon() {
	return marker.getLatLon();
    }

    
    public GlobeStation getStation() {
	return station;
    }

    
    /**
     * Only a red fill counts; a blue or magenta marker reports false.
     */
    public boolean isSelected() {
	return marker.getFillColor() == MARKER_COLOR_SELECT;
    }


    public void select() {
	select(marker, true);
	select(distanceGraphic, false);
    }


    public void setDistance(double distance) {
	distanceGraphic.setRadius(distance, Length.KM);
    }


    public void setGraphicLocations(double latitude, double longitude) {
	setLatLon(latitude, longitude);
    }


    public void setGraphicLocations(double latitude, double longitude,
		 	            int offsetX, int offsetY) {
	setLatLon(latitude, longitude);
	
	marker.setOffX(offsetX);
	marker.setOffY(offsetY);
	label.setX(offsetX + extraLabelXOffs);
	label.setY(offsetY + extraLabelYOffs);
    }


    public void setGraphicLocations(int x, int y) {
	marker.setX(x);
	marker.setY(y);
	label.setX(x + extraLabelXOffs);
	label.setY(y + extraLabelYOffs);
    }


    /**
     * One shared centre point moves the marker, label and ring together, so the ring stays centred
     * on the marker.
     */
    private void setLatLon(double lat, double lon) {
	final LatLonPoint center = new LatLonPoint.Double(lat, lon);
	marker.setCenter(center);
	label.setLat(lat);
	label.setLon(lon);
	distanceGraphic.setCenter(center);
    }


    /**
     * The marker and ring are hidden along with the Location itself.
     */
    public void setVisible(boolean b) {
	super.setVisible(b);
	marker.setVisible(b);
	distanceGraphic.setVisible(b);
    }

    
    public String toString() {
	return getName();
    }
}

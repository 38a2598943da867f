/*
 * Keeps OpenMap station markers, their distance circles and an optional marker for the user's own
 * position in one graphic list, and draws them as a map layer. Stations enter through addStation,
 * and setSelected moves the chosen station and its circle to the head of the list. Mouse movement
 * looks up the Location under the pointer and shows its name in a lazily created ToolTipWindow. A
 * press on a station marker is passed to the registered StationSelectionHandler. The user marker
 * is built from JamaseisOptions by updateUserLocation and is put back after removeAllStations.
 */
package edu.valrotra.epo.jamaseis.UI.globe.openmap;

import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.event.MapMouseInterpreter;

import edu.valrotra.epo.jamaseis.UI.ToolTipWindow;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;
import edu.valrotra.epo.jamaseis.UI.globe.StationSelectionHandler;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.event.MouseEvent;

public class OMStationLayer extends OMGraphicHandlerLayer implements
	 				MapMouseListener, TextConstants {

    //for handling modes
    private static final String[] MOUSE_MODES = {"Navigation", "Gestures"};
    private static final long serialVersionUID = 1;
    /**
     * The list is final, so every method works on the same list the layer renders, even after
     * clear().
     */
    private final OMGraphicList graphicList;
    private StationSelectionHandler stationSelectionHandler;
    /**
     * Location whose name the tooltip shows now; null means the tooltip is hidden.
     */
    private Location toolTipLocation;
    private ToolTipWindow toolTipWindow;
    /**
     * Created by the first updateUserLocation call with the option on, and reused after that.
     */
    private OMStationLocation userLocation;


    public OMStationLayer() {
	super();
	setName("Stations");

	// Reuses a list the superclass may already hold, so the layer and this field share one list.
	OMGraphicList graphicList = getList();
	if (graphicList == null) {
	    graphicList = new OMGraphicList();
	    setList(graphicList);
	}
	this.graphicList = graphicList;
    }

    
    /**
     * With select true, the new location goes through setSelected, which deselects every graphic
     * already listed and puts the new pair at indexes 0 and 1. Otherwise the marker and its circle
     * are appended.
     */
    public OMStationLocation addStation(GlobeStation station, boolean select) {
	OMStationLocation stationLocation = new OMStationLocation(station);
	    
	if (select) {
	    setSelected(station, stationLocation);
	} else {
	    graphicList.add(stationLocation);
	    graphicList.add(stationLocation.getDistanceGraphic());
	}

	return stationLocation;	
    }


    private void clearToolTipText() {
	// toolTipWindow is non-null whenever toolTipLocation is set, because mouseMoved creates the
	// window before it sets the location.
	if (toolTipLocation != null) {
	    toolTipWindow.setText(null);
	    toolTipWindow.setVisible(false);
	    toolTipLocation = null;
	}
    }
    

    private Location findClosestLocation(MouseEvent e, int limit) {
	// Searches within 1 pixel of the pointer; a distance circle is an OMCircle and not a Location,
	// so a hit on one gives null.
	OMGraphic omg = (OMGraphic) graphicList.findClosest(
		   e.getX(), e.getY(), limit);
	if (omg instanceof Location) {
	    return (Location) omg;
	} else {
	    return null;
	}	
    }


    public OMGraphicList getGraphicList() {
	return graphicList;
    }


    /**
     * Falls back to the Location name, which for a station is its station text.
     */
    public String getInfoText(OMGraphic omg) {
	String s = super.getInfoText(omg);
	if (s == null) {
	    if (omg instanceof Location) {
		s = ((Location) omg).getName();
	    }
	}
	return s;
    }
    

    /**
     * Compares stations by identity, so an equal but separate GlobeStation object is not found.
     */
    public OMStationLocation getLocation(GlobeStation station) {
	for (OMGraphic omg : graphicList) {
	    if (omg instanceof OMStationLocation) {
		OMStationLocation stationLocation = (OMStationLocation) omg;
		if (stationLocation.getStation() == station) {
		    return stationLocation;
		}
	    }
	}
	return null;
    }


    public MapMouseListener getMapMouseListener() {
	return this;
    }
    

    public MapMouseInterpreter getMouseEventInterpreter() {
	return super.getMouseEventInterpreter();
    }


    public String[] getMouseModeServiceList() {
	return MOUSE_MODES;
    }


    public StationSelectionHandler getStationSelectionHandler() {
	return stationSelectionHandler;
    }


    public String getToolTipTextFor(OMGraphic omg) {
	String s = super.getToolTipTextFor(omg);
	if (s == null) {
	    if (omg instanceof Location) {
		s = ((Location) omg).getName();
	    }
	}
	return s;
    }


    public void hideUserLocation() {
	if (userLocation != null) {
	    userLocation.setVisible(false);
	}
    }


    public boolean mouseClicked(MouseEvent e) {
	return false;
    }


    public boolean mouseDragged(MouseEvent e) {
	return false;
    }


    public void mouseEntered(MouseEvent e) {
    }


    public void mouseExited(MouseEvent e) {
	clearToolTipText();
    }


    public void mouseMoved() {
	clearToolTipText();
    }


    /**
     * Returns true only when a new tooltip is shown; staying on the same marker, or on empty map
     * while none is shown, returns false and changes nothing.
     */
    public boolean mouseMoved(MouseEvent e) {
	try {
	    Location loc = findClosestLocation(e, 1);
	    if (loc == toolTipLocation) {
		return false;
	    }

	    if (loc != null) {
		// Created on first use, with this layer as its owner.
		if (toolTipWindow == null) {
		    toolTipWindow = new ToolTipWindow(this);
		    toolTipWindow.setMultiLineSeparator("(", 0);
		}
									  
		toolTipLocation = loc;
		toolTipWindow.setText(toolTipLocation.getName());
		toolTipWindow.setLocation(e);
		toolTipWindow.setVisible(true);
		return true;
	    }
	} catch (Exception ex) {
	    // Do nothing.
	}
	clearToolTipText();
	return false;
    }


    /**
     * Always returns false, so other mouse listeners still get the press; the user marker is an
     * OMStationLocation too, so pressing it also reaches the handler.
     */
    public boolean mousePressed(MouseEvent e) {
	if (stationSelectionHandler != null) {
	    Location loc = findClosestLocation(e, 1);
	    if (loc instanceof OMStationLocation) {
		stationSelectionHandler.processSelection(
			 ((OMStationLocation) loc).getStation());
	    }
	}
	return false;
    }


    public boolean mouseReleased(MouseEvent e) {
	return false;
    }


    public OMGraphicList prepare() {
	return super.prepare();
    }


    /**
     * Skips re-preparing while the layer is hidden.
     */
    protected void redraw() {
	if (isVisible()) {
	    doPrepare();
	}
    }


    public void removeAllStations() {
	graphicList.clear();
	// The user's own marker is not a station: it stays on the map.
	if (userLocation != null) {
	    graphicList.add(userLocation);
	}
    }


    public void setSelected(GlobeStation station) {
	setSelected(station, null);	
    }


    /**
     * Either finds the location for station in the list (selected null) or is given one that is
     * not yet listed (from addStation). Only the first match is kept; every other graphic, later
     * duplicates included, is deselected. With a null station all graphics are deselected and the
     * order is not changed.
     */
    private void setSelected(GlobeStation station,
	 		     OMStationLocation selected) {
	boolean found = false;

	for (OMGraphic omg : graphicList) {
	    if (station != null && selected == null &&
		  	       omg instanceof OMStationLocation) {
		OMStationLocation current = (OMStationLocation) omg;
		if (current.getStation() == station) {
		    selected = current;
		    found = true;
		    continue;
		}
	    }

	    // This is OMGraphic's selection flag; marker colours are changed only by
	    // OMStationLocation.select and deselect.
	    omg.setSelected(false);
	}

	if (selected != null) {
	    selected.setSelected(true);

	    OMCircle distanceGraphic = selected.getDistanceGraphic();
	    // A found location is removed first so it does not appear twice; one passed in by
	    // addStation was never listed.
	    if (found) {
		graphicList.remove(selected);
		graphicList.remove(distanceGraphic);
	    }
	    // The distance circle always follows its marker, at index 1.
	    graphicList.add(0, selected);
	    graphicList.add(1, distanceGraphic);
	}
	redraw();
    }


    public void setStationSelectionHandler(StationSelectionHandler ssh) {
	stationSelectionHandler = ssh;
    }

    
    public OMStationLocation updateUserLocation() {
	JamaseisOptions options = JamaseisOptions.getInstance();

	// Turning the option off only hides the marker; it stays in the list.
	if (!options.getUseComputerLocation()) {
	    if (userLocation != null) {
		userLocation.setVisible(false);
	    }
	} else {
	    final double latitude = options.getComputerLatitude();
	    final double longitude = options.getComputerLongitude();
	    final String stationText = "This is You!\n" +
		options.getComputerLocation() + "\n(" +
		JamaseisDecimalFormatter.formatLatitude(latitude) + ", " +
		JamaseisDecimalFormatter.formatLongitude(longitude) + ")";

	    if (userLocation == null) {
		// The anonymous station keeps the coordinates and text of the first call; later calls move
		// the graphics and rename the marker but do not change this station.
		final GlobeStation station = new GlobeStation() {

		    public double getDegreeDistance() {
			return 0;
		    }


		    public int getIDNum() {
			return -1;
		    }


		    public float getLatitude() {
			return (float) latitude;
		    }


		    public float getLongitude() {
			return (float) longitude;
		    }


		    public String getStationCode() {
			return "";
		    }


		    public String getStationText() {
			return stationText;
		    }


		    public boolean isDistanceDisplayed() {
			return false;
		    }
		};

		userLocation = new OMStationLocation(station);
		userLocation.getLocationMarker().setFillPaint(
			         OMStationLocation.MARKER_COLOR_USER);
		// Only the marker is added, not its distance circle, unlike addStation.
		graphicList.add(userLocation);
	    } else {
		userLocation.setGraphicLocations(latitude, longitude);
		userLocation.setName(stationText);
		userLocation.setVisible(true);
	    }
	}
	redraw();

	// Null if the option has never been on.
	return userLocation;
    }
}

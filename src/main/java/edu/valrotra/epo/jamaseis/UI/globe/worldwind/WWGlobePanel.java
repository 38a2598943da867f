package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import edu.valrotra.epo.jamaseis.UI.globe.GlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;
import edu.valrotra.epo.jamaseis.UI.globe.ImageCreator;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.MarkerLayer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.Annotation;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.markers.BasicMarker;
import gov.nasa.worldwind.render.markers.BasicMarkerAttributes;
import gov.nasa.worldwind.view.orbit.OrbitViewInputHandler;

import java.awt.Dimension;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.logging.log4j.Logger;

public final class WWGlobePanel extends WorldwindGlobePanel
        implements GlobePanel, Observer, WorldwindConst {

    /** Used for logging messages. */
    private static final Logger logger = JamaseisLog.getLogger(WWGlobePanel.class);

    /**
     * Zoom distance that setSelected passes to the pan animator.
     */
    private static final int PANTOZOOMLEVEL = 14000000;
    /**
     * If the width or the height in pixels is below this, setDimension turns off place names and
     * halves the view controls.
     */
    private static final int PLACENAME_DIMM_THRESHOLD = 351;
    /**
     * Duration of the pan animation in setSelected.
     */
    private static final int TIME_TO_ZOOM = 1000;

    private final BasicMarkerAttributes bMarkerAttrs;

    private final WWStationList stationList;

    public WWGlobePanel(WorldWindowGLCanvas wwd) {
        super(wwd);

        JamaseisOptions options = JamaseisOptions.getInstance();

        // Shared attributes for new markers. setSelected later gives each marker its own red or
        // blue attributes.
        bMarkerAttrs = new BasicMarkerAttributes(Material.RED, "gov.nasa.worldwind.render.markers.Sphere", 10, 7, 1);

        stationList = new WWStationList();

        wwd.addSelectListener(new SelectListener() {

            // Only one marker's annotation is shown at a time. This field holds that marker so the
            // annotation can be hidden on the next rollover.
            private BasicMarker mouseMarker = null;  // Stores the marker that the mouse is hovering over

            // Shows the annotation of the marker under the mouse and hides the previous one
            @SuppressWarnings("synthetic-access")
            public void selected(SelectEvent event) {
                // If the mouse moved onto a different object, update the old mouseMarker and the new one
                if (event.getEventAction().equals(SelectEvent.ROLLOVER)) {

                    // Moving within the same object changes nothing, so there is no repaint on
                    // every mouse move.
                    if (mouseMarker == event.getTopObject()) {
                        return;
                    }

                    // A marker that is not in the station list is treated as a user marker. All
                    // user annotations are then hidden or shown together.
                    if (mouseMarker != null) {  // For a previous rollover
                        // Get the station that is associated with this marker
                        WWStation station = stationList.getStationbyMarker(mouseMarker);
                        if (station != null) {
                            GlobeAnnotation anno = station.getAnno();
                            anno.getAttributes().setVisible(false);
                            mouseMarker = null;
                        }
                        else {
                            for (Annotation userAnno : userAnnoLayer.getAnnotations()) {
                                userAnno.getAttributes().setVisible(false);
                            }
                            mouseMarker = null;
                        }
                    }
                    // A top object that is null or not a marker leaves every annotation hidden.
                    if (event.getTopObject() != null) {
                        if (event.getTopObject() instanceof BasicMarker) { // Rollovered onto another marker
                            BasicMarker eventMarker = (BasicMarker) event.getTopObject();
                            WWStation station = stationList.getStationbyMarker(eventMarker);
                            if (station != null) {
                                GlobeAnnotation anno = station.getAnno();
                                anno.getAttributes().setVisible(true);
                                wwd.repaint();
                                mouseMarker = (BasicMarker) event.getTopObject();
                            }
                            else {
                                for (Annotation userAnno : userAnnoLayer.getAnnotations()) {
                                    userAnno.getAttributes().setVisible(true);
                                }
                                wwd.repaint();
                                mouseMarker = (BasicMarker) event.getTopObject();
                            }
                        }
                    }
                }
            }
        });

        options.addObserver(this);
    }

    /**
     * Add a station to the globe panel.<br />
     * If a station with the same IDNum already exists, then this station will not be added again.
     *
     * @param station Station to add
     */
    public void addStation(GlobeStation station) {
        // The observer is registered before the duplicate and range checks, so a rejected station
        // still notifies this panel. Observable ignores a repeated registration, so re-adding
        // after a change does not duplicate it.
        if (station instanceof Observable) {
            ((Observable)station).addObserver(this);
        }

        double lat = station.getLatitude();
        double lon = station.getLongitude();
        int idNum = station.getIDNum();
        String stationCode = station.getStationCode();

        // IDs stay unique in the station list. A duplicate is logged and nothing is added.
        if (stationList.contains(idNum)) {
            logger.warn("idNum: {} already exists", idNum);
            return;
        }

        // Check input
        if ((lat < -90) || (lat > 90)) {
            logger.warn("Latitude was out of range, must be between -90 and 90. Given: {}", lat);
            return;
        }
        if ((lon < -180) || (lon > 180)) {
            logger.warn("Longitude was out of range, must be between -180 and 180. Given: {}", lon);
            return;
        }

        // Both bounds are inclusive, so ±90 and ±180 are accepted.
        Angle latty = Angle.fromDegreesLatitude(lat);
        Angle longy = Angle.fromDegreesLongitude(lon);
        LatLon latlon = new LatLon(latty, longy);
        Position pos = new Position(latlon, 0);  // At surface of the globe

        String text = station.getStationText();
        GlobeAnnotation anno = new GlobeAnnotation(text, pos);
        annoLayer.addAnnotation(anno);
        // The annotation stays hidden until a rollover.
        anno.getAttributes().setVisible(false);
        // The annotation layer is not pickable, so an annotation never becomes the top object and
        // the rollover keeps seeing the marker under it.
        annoLayer.setPickEnabled(false);

        // Make circle layer for distance circles to be put into
        RenderableLayer circleLayer = new RenderableLayer();
        // Each station gets its own circle layer. removeStation and removeAllStations take it out
        // of the layers again.
        layers.add(circleLayer);

        BasicMarker marker = new BasicMarker(pos, bMarkerAttrs);
        WWStation s = new WWStation(stationCode, idNum, pos, marker, anno, circleLayer);
        if (station.isDistanceDisplayed()) {
            // 111.195 km per degree is 2π·6371/360, which matches the Earth radius used in
            // WWStation. For example, 10° becomes 1111.95 km, and WWStation turns that back into
            // 0.1745 rad.
            s.setDistance(station.getDegreeDistance() * 111.195);
        }
        stationList.add(s);  // Add station to the station list manager

        ((List) markerList).add(marker);

        // Make a new, non-selectable layer
        MarkerLayer mLayer = new MarkerLayer();
        // Markers are drawn at the surface, whatever their own elevation is.
        mLayer.setOverrideMarkerElevation(true);
        mLayer.setKeepSeparated(false);
        mLayer.setMarkers(markerList);
        layers.add(mLayer); // Add layer to layer list, they will be rendered in order

        // Selecting the new station makes its marker red and recolors every other station blue.
        wwd.redraw();

        // Select the newly added station and deselect all others
        stationList.setSelected(idNum);
    }

    public ImageCreator createImageCreator(Runnable run, boolean changeColorFlag) {
        return new WWGlobeRenderingListener(this, run, changeColorFlag);
    }

    private void handleDistanceChanged(EventRecord changedRecord) {
        //If distance is currently displayed then calculate distance and set to globe
        if (changedRecord.isDistanceDisplayed()) {
            // Same degrees-to-kilometres factor as in addStation.
            setDistance(changedRecord.getIDNum(), changedRecord.getDegreeDistance() * 111.195);
        }
        else {
            //IF not displayed then set distance to 0, so circle disappears
            setDistance(changedRecord.getIDNum(), 0.0);
        }
    }

    private void handleSeisLocChanged(EventRecord changedRecord) {
        //check if distance is already being displayed, and calculate distance
        if (changedRecord.isDistanceDisplayed()) {
            // A circle is only redrawn here when it is already displayed.
            setDistance(changedRecord.getIDNum(), changedRecord.getDegreeDistance() * 111.195);
        }
    }

    public boolean isVisible() {
        return getComponent().isVisible();
    }

    /**
     * Remove all stations from the globe panel.
     */
    public void removeAllStations() {
        for (WWStation s : stationList.getAllStations()) {
            markerList.remove(s.getMarker());
            layers.remove(s.getCircleLayer());
            annoLayer.removeAnnotation(s.getAnno());
        }
        stationList.removeAll();
    }

    /**
     * Remove the station with the given ID number.
     */
    public void removeStation(int idNum) {
        // An unknown ID is only logged. stationList.remove would throw for it.
        if (stationList.getStationbyID(idNum) != null) {
            WWStation s = stationList.getStationbyID(idNum);
            markerList.remove(s.getMarker());
            layers.remove(s.getCircleLayer());
            annoLayer.removeAnnotation(s.getAnno());
            stationList.remove(idNum); }
        else {
            logger.warn("Station with ID number {} does not exist to be removed.", idNum);
        }
    }

    public void setDimension(Dimension dim) {
        // Either dimension being too small is enough. This method never turns the place names back
        // on for larger sizes.
        if ((dim.height < PLACENAME_DIMM_THRESHOLD) || (dim.width < PLACENAME_DIMM_THRESHOLD)) {
            WorldwindUtils.setLayerEnabledByName(wwd, false, "Place Names");
            viewControlsLayer.setScale(.5);
        }
    }

    /**
     * The distance is in kilometres. An unknown ID is logged instead of thrown.
     */
    public void setDistance(int idNum, double distance) {
        if (stationList.getStationbyID(idNum) != null) {
            WWStation s = stationList.getStationbyID(idNum);
            s.setDistance(distance);
            wwd.redraw();
        }
        else {
            logger.warn("Station with ID number {} does not exist.", idNum);
        }
    }

    /**
     * Select the given station and pan the globe to it.<br />
     * If the station does not exist, then no station will be selected.
     *
     * @param station Station to select, or null to deselect all stations
     */
    public void setSelected(GlobeStation station) {
        // No station given: deselect all stations
        if (station == null) {
            // MIN_VALUE matches no station unless a station uses that ID, so every station is
            // deselected.
            stationList.setSelected(Integer.MIN_VALUE);
            wwd.redraw();
            return;
        }

        int idNum = station.getIDNum();
        stationList.setSelected(idNum);

        // The selection is applied even when there is no view to pan.
        if (view != null) {
            if (stationList.contains(idNum)) {  // Update location of globe

                // Pan to correct position
                OrbitViewInputHandler ovih = (OrbitViewInputHandler) this.view.getViewInputHandler();

                // Zero heading and zero pitch give a north-up view looking straight down.
                ovih.addPanToAnimator(stationList.getStationbyID(idNum).getPos(), Angle.ZERO, Angle.ZERO, PANTOZOOMLEVEL, TIME_TO_ZOOM, false);

            }
        }
    }

    public void setVisible(boolean b) {
        getComponent().setVisible(b);
    }

    /**
     * Update the stations on the globe when an observed event record changes.
     */
    public void update(Observable o, Object arg) {
        if (o instanceof EventRecord) {
            EventRecord changedRecord = (EventRecord) o;
            // A notification sent without an argument passes null here, and equals on null throws.
            if (arg.equals(EventRecord.ChangeType.DISTDISPLAYED) || arg.equals(EventRecord.ChangeType.CALCULATIONS)) {
                handleDistanceChanged(changedRecord);
            }
            if (arg.equals(EventRecord.ChangeType.SEISLOC)) {
                handleSeisLocChanged(changedRecord);
            }
            if (arg.equals(EventRecord.ChangeType.STATIONCODE)) {
                // Removing and re-adding rebuilds the marker, annotation and circle with the new
                // data. addStation also selects this station again.
                removeStation(changedRecord.getIDNum());
                addStation(changedRecord);
            }
            if (arg.equals(EventRecord.ChangeType.STATIONLOC)) {
                removeStation(changedRecord.getIDNum());
                addStation(changedRecord);
                // A station move redraws the circle only when distance display is on.
                if (changedRecord.isDistanceDisplayed()) {
                    setDistance(changedRecord.getIDNum(), changedRecord.getDegreeDistance() * 111.195);
                }
            }
        }

        // The superclass is notified of every change, not only those from event records.
        super.update(o, arg);
    }


}

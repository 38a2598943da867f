package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.Polyline;
import gov.nasa.worldwind.render.markers.BasicMarker;
import gov.nasa.worldwind.render.markers.BasicMarkerAttributes;

import java.awt.Color;
import java.util.ArrayList;

/**
 * This class is a class with three components as one object.<br />
 * First component is an Annotation, used to display description, station code, etc.<br />
 * Second component is a Marker, used to display the position of the station.<br />
 * Third component is a circleLayer, used to communicate the distance of the station
 * from the source of the earthquake.<br />
 * For each station on the globe, there will be an Annotation, Marker, and circleLayer<br />
 */
final class WWStation {

    /**
     * For every "INCREMENT_IN_DEGREES" a point will be added, so circles will look like
     * they have 360 / [INCREMENT_IN_DEGREES] = 360 / 10 = 36 straight line segments
     */
    private static final double INCREMENT_IN_DEGREES = 10;

    /** 360 degrees in a circle + 1 to make sure that there are no gaps in the circle */
    private static final int NUM_DEGREES_IN_CIRCLE_PLUS_ONE = 361;

    /** Just helper for the kilometers to degrees calculation, and setDistance() in general */
    private static final double RADIUS_OF_EARTH_IN_KILOMETERS = 6371;

    /**
     * Set only by the constructor.
     */
    private String stationCode;
    private GlobeAnnotation anno;
    private BasicMarker marker;
    private int idNum;
    private Position pos;
    private RenderableLayer circleLayer;

    /** Marker opacity 0 - 10 */
    private static final int MARKEROPACITY = 10;

    /** Marker size in pixels */
    private static final int MARKERPIXELS = 7;

    /** Marker minimum size in pixels */
    private static final int MARKERMINSIZE = 1;

    /** Circle outline width in pixels */
    private static final int CIRCLEOUTLINEWIDTH = 3;

    WWStation(String stationCode, int idNum, Position pos, BasicMarker marker, GlobeAnnotation anno, RenderableLayer circleLayer) {
        this.stationCode = stationCode;
        this.idNum = idNum;
        this.pos = pos;
        this.marker = marker;
        this.anno = anno;
        this.circleLayer = circleLayer;
    }

    GlobeAnnotation getAnno() {
        return anno;
    }

    public RenderableLayer getCircleLayer() {
        return circleLayer;
    }

    int getidNum() {
        return idNum;
    }

    public BasicMarker getMarker() {
        return marker;
    }

    Position getPos() {
        return pos;
    }

    /**
     * Return the Station Name for this station
     */
    String getStationName() {
        return stationCode;
    }

    /**
     * Remove the previous circle and create a new circle in it's place.<br />
     * The circle points are computed with the spherical destination-point formula.
     *
     * @param distance Distance in kilometers to place the circle from the station.
     */
    public void setDistance(double distance) {
        // Compute the points of a circle around the station at the given distance
        // lat2 = asin(sin(lat1)*cos(d/R)+cos(lat1)*sin(d/R)*cos(theta)); // Latitude
        // lon2 = lon1-atan2(sin(theta)*sin(d/R)*cos(lat1),cos(d/R)-sin(lat1)*sin(lat2)); // Longitude

        double radEarthKm = RADIUS_OF_EARTH_IN_KILOMETERS;

        // Need to convert kilometers to an angle since the formula only works with angles
        double radiusRadians = distance / radEarthKm;  // This is the number of radians that spans the distance

        // Using a polyline for the circle
        ArrayList<Position> allpos = new ArrayList<Position>();

        // Get the origin station's latitude and longitude in radians
        double lat1 = pos.getLatitude().radians;
        double lon1 = pos.getLongitude().radians;

        // Bearings 0, 10, …, 360 give 37 points. The point at 360 repeats the one at 0, so the
        // polyline closes.
        for (double thetadeg = 0; thetadeg < NUM_DEGREES_IN_CIRCLE_PLUS_ONE; thetadeg += INCREMENT_IN_DEGREES) {
            // The bearing is measured from north.
            double theta = Angle.fromDegrees(thetadeg).radians;

            // Example: 1111.95 km / 6371 km = 0.1745 rad, which is 10° of arc.
            double lat2 = Math.asin((Math.sin(lat1) * Math.cos(radiusRadians)) + (Math.cos(lat1) * Math.sin(radiusRadians) * Math.cos(theta)));

            // The longitude offset is subtracted, which only walks the circle in the opposite
            // direction. The same set of points results.
            double dlon = Math.atan2((Math.sin(theta) * Math.sin(radiusRadians) * Math.cos(lat1)), (Math.cos(radiusRadians) - Math.sin(lat1) * Math.sin(lat2)));
            // Shifts by π and wraps into [-π, π). Java's % keeps the dividend's sign, so a
            // negative sum can stay below -π.
            double lon2 = (lon1 - dlon + Math.PI) % (2 * Math.PI) - Math.PI;
            if (lon2 < -Math.PI) {
                // Example: lon1 - dlon = -3.5 stays -3.5 after the wrap and becomes 2π - 3.5 ≈
                // 2.78.
                lon2 = 2 * Math.PI + lon2;
            }

            // Create a LatLon from the computed radians
            LatLon ll2 = LatLon.fromRadians(lat2, lon2); 

            Position p = new Position(ll2, 0);
            allpos.add(p);
        }

        // If the circle has points, redo the circleLayer
        if (allpos.size() > 0) {
            // One polyline per layer is kept. setSelected relies on that.
            circleLayer.removeAllRenderables();

            Polyline pLine = new Polyline(allpos);
            // The circle is draped over terrain, so it is not hidden below hills.
            pLine.setFollowTerrain(true);
            pLine.setLineWidth(CIRCLEOUTLINEWIDTH);
            // A new circle starts red whatever the selection state is. Only setSelected recolors
            // it.
            pLine.setColor(Color.RED);
            circleLayer.addRenderable(pLine);
        }
    }

    public void setSelected(boolean selected) {
        // Set the circle Layer
        if (circleLayer.getNumRenderables() > 0) { // If nothing in the circleLayer, do not use the iterator since it will be empty
            // Only the first renderable is recolored.
            Polyline p = (Polyline) circleLayer.getRenderables().iterator().next();

            // this assumes only one element in the circleLayer, which should be true, but
            // seems wrong, and could cause errors if changed.
            if (selected) {
                p.setColor(Color.RED);
            }
            else {
                p.setColor(Color.BLUE);
            }
        }

        // Set the marker
        if (selected) {
            // New attributes are built on each call, so changing one marker never affects the
            // shared panel attributes.
            BasicMarkerAttributes bAttrs = new BasicMarkerAttributes(Material.RED, "gov.nasa.worldwind.render.markers.Sphere", MARKEROPACITY, MARKERPIXELS, MARKERMINSIZE);
            marker.setAttributes(bAttrs);
        }
        else {
            BasicMarkerAttributes bAttrs = new BasicMarkerAttributes(Material.BLUE, "gov.nasa.worldwind.render.markers.Sphere", MARKEROPACITY, MARKERPIXELS, MARKERMINSIZE);
            marker.setAttributes(bAttrs);
        }
    }

}

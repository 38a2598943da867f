/*
 * Keeps a list of partial sources and a latitude/longitude window, and tells observers when either
 * changes. getCurrentSources returns up to 50 sources inside the window and moves them to the
 * front of the list, so repeated calls return the same ones until shuffle or setSources reorders
 * the list.
 */
package edu.valrotra.epo.jamaseis.dmcselectionview;

import edu.valrotra.epo.jamaseis.common.ObservableBasic;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.LatLonRect;

public final class DmcSourceDatabase extends ObservableBasic {

    /**
     * Upper bound on how many sources one getCurrentSources call returns.
     */
    public static final int MAX_NUM_SOURCES_DISPLAYED = 50;
    private static final int MAX_NORTH_WEST_CORNER_LAT = 90;
    private static final int MAX_NORTH_WEST_CORNER_LON = 180;
    private static final int MAX_SOUTH_EAST_CORNER_LAT = 90;
    private static final int MAX_SOUTH_EAST_CORNER_LON = 180;
    private static final int MIN_NORTH_WEST_CORNER_LAT = -90;
    private static final int MIN_NORTH_WEST_CORNER_LON = -180;
    private static final int MIN_SOUTH_EAST_CORNER_LAT = -90;
    private static final int MIN_SOUTH_EAST_CORNER_LON = -180;
    private List<PartialDmcSource> dmcSources;
    private LatLonRect window;

    public DmcSourceDatabase() {
        this.dmcSources = new LinkedList<>();
        this.window = new LatLonRect();
    }

    /**
     * Scans in list order, removing each source inside the window and reinserting the collected
     * ones at the head in the order found. For example, if the matches sit at positions 3 and 7,
     * afterwards they are at 0 and 1 and the rest keep their order. The list must support remove
     * and add at an index.
     */
    public Iterable<PartialDmcSource> getCurrentSources() {
        LinkedList<PartialDmcSource> currentSources = new LinkedList<>();
        for (Iterator<PartialDmcSource> i = this.dmcSources.iterator(); i.hasNext();) {
            PartialDmcSource dmcSource = i.next();
            if (this.window.contains(dmcSource.getLatitude(), dmcSource.getLongitude())) {
                currentSources.add(dmcSource);
                i.remove();
                if (currentSources.size() >= MAX_NUM_SOURCES_DISPLAYED) {
                    break;
                }
            }
        }
        this.dmcSources.addAll(0, currentSources);
        return currentSources;
    }

    /**
     * The list is kept by reference, so later getCurrentSources and shuffle calls reorder the
     * caller's list.
     */
    public void setSources(List<PartialDmcSource> dmcSources) {
        this.dmcSources = dmcSources;
        this.notifyObservers();
    }

    /**
     * Sets the geographic window of interest.
     *
     * @param northWestCornerLat latitude of the northwest corner
     * @param northWestCornerLon longitude of the northwest corner
     * @param southEastCornerLat latitude of the southeast corner
     * @param southEastCornerLon longitude of the southeast corner
     * @throws IllegalArgumentException if a latitude or longitude is out of range
     */
    public void setWindow(double northWestCornerLat, double northWestCornerLon, double southEastCornerLat, double southEastCornerLon) throws IllegalArgumentException {
        // The north-west corner maps to latMax and lonMin, and the south-east corner to latMin and
        // lonMax. If every corner is almost equal to the current window, nothing is checked,
        // replaced or notified.
        if (!UtilFns.isAlmostEqual(northWestCornerLat, this.window.getLatMax())
                || !UtilFns.isAlmostEqual(northWestCornerLon, this.window.getLonMin())
                || !UtilFns.isAlmostEqual(southEastCornerLat, this.window.getLatMin())
                || !UtilFns.isAlmostEqual(southEastCornerLon, this.window.getLonMax())) {

            // Range checks run only when the window actually changes; out-of-range input leaves
            // the old window in place.
            if ((northWestCornerLat > MAX_NORTH_WEST_CORNER_LAT) || (northWestCornerLat < MIN_NORTH_WEST_CORNER_LAT)) {
                throw new IllegalArgumentException("Latitude must be between -90 and 90");
            }
            if ((northWestCornerLon > MAX_NORTH_WEST_CORNER_LON) || (northWestCornerLon < MIN_NORTH_WEST_CORNER_LON)) {
                throw new IllegalArgumentException("Longitude must be between -180 and 180");
            }
            if ((southEastCornerLat > MAX_SOUTH_EAST_CORNER_LAT) || (southEastCornerLat < MIN_SOUTH_EAST_CORNER_LAT)) {
                throw new IllegalArgumentException("Latitude must be between -90 and 90");
            }
            if ((southEastCornerLon > MAX_SOUTH_EAST_CORNER_LON) || (southEastCornerLon < MIN_SOUTH_EAST_CORNER_LON)) {
                throw new IllegalArgumentException("Longitude must be between -180 and 180");
            }

            this.window = new LatLonRect(new LatLonPointImpl(northWestCornerLat, northWestCornerLon), new LatLonPointImpl(southEastCornerLat, southEastCornerLon));
            this.notifyObservers();
        }
    }

    /**
     * Randomises which sources getCurrentSources reaches first, then notifies observers.
     */
    public void shuffle() {
        Collections.shuffle(this.dmcSources);
        this.notifyObservers();
    }
}

package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import gov.nasa.worldwind.render.markers.BasicMarker;

import java.util.LinkedList;

/**
 * The Station List contains a list of stations used for the globes.
 *
 */
final class WWStationList {

    /**
     * All lookups are linear. IDs are unique only because WWGlobePanel.addStation checks contains
     * first.
     */
    private LinkedList<WWStation> theList;

    WWStationList() {
        theList = new LinkedList<WWStation>();
    }

    /**
     * Add a station to the list
     *
     * @param s Station to add
     */
    void add(WWStation s) {
        theList.add(s);
    }

    /**
     * Check to see if the station list contains a station
     * based on station id.
     *
     * @param idNum ID number to match to stations in list
     * @return True if a station with the ID number is found in station list
     */
    boolean contains(int idNum) {
        for (WWStation s : theList) {
            if (s.getidNum() == idNum) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return all stations
     *
     * @return All the stations in this list.
     */
    LinkedList<WWStation> getAllStations() {
        // The live list is returned. Changes made through it change this list.
        return theList;
    }

    /**
     * Get the station based on the station's ID.
     *
     * @param idNum ID Name of the station to find
     * @return Station in list with the station ID that
     * matches the input station ID.
     */
    WWStation getStationbyID(int idNum) {
        for (WWStation s : theList) {
            if (s.getidNum() == idNum) {
                return s;
            }
        }
        return null;
    }

    /**
     * Get a station based on the station's marker.
     *
     * @param marker Station's marker to find.
     * @return Station with the marker.
     */
    WWStation getStationbyMarker(BasicMarker marker) {
        for (WWStation s : theList) {
            // Markers are compared by identity, so only the very marker object given to the
            // station matches.
            if (s.getMarker() == marker) {
                return s;
            }
        }
        return null;
    }

    /**
     * Check if this list is empty.
     *
     * @return True if this list is empty.
     */
    boolean isEmpty() {
        return theList.isEmpty();
    }

    /**
     * Removes the station with the given ID number from the station list.
     *
     * @param idnum ID number of the station to remove
     * @throws IllegalArgumentException if no station has the ID number
     */
    void remove(int idnum) {
        for (WWStation s : theList) {
            if (s.getidNum() == idnum) {
                // Returning right after the removal avoids a ConcurrentModificationException from
                // the running iterator.
                theList.remove(s);
                return;
            }
        }

        // Callers that do not want this exception must check contains or getStationbyID first.
        throw new IllegalArgumentException("Station with ID number " + idnum + " not found");
    }

    /**
     * Removes all stations from this list.
     */
    public void removeAll() {
    	theList.clear();
    }

    /**
     * Select the station with the given ID number and deselect all others.
     */
    public void setSelected(int idNum) {
        // Every station is updated. An ID that matches nothing deselects them all.
        for (WWStation s : theList) {
            if (s.getidNum() == idNum) {
                s.setSelected(true);
            }
            else {
                s.setSelected(false);
            }
        }
    }
}

/*
 * Holds the WWDmcSourceOnGlobe entries that tie each drawn marker to its source and annotation, in
 * insertion order, and finds an entry from a picked marker.
 */
package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;

import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.markers.BasicMarker;

import java.util.LinkedList;
import java.util.List;

public final class WWDmcSourceList {

    private final List<WWDmcSourceOnGlobe> sourceList =
	new LinkedList<WWDmcSourceOnGlobe>();


    public void addSource(PartialDmcSource source, BasicMarker marker,
	                  GlobeAnnotation anno) {
	final WWDmcSourceOnGlobe newSource = new WWDmcSourceOnGlobe(
		 source, marker, anno);
	sourceList.add(newSource);
    }


    public void addSourceOnGlobe(WWDmcSourceOnGlobe source) {
	sourceList.add(source);
    }


    public void clear() {
	sourceList.clear();
    }


    /**
     * Linear search by marker identity that returns the first match; null, for the user's marker
     * for example, is how the panel tells foreign markers apart.
     */
    public WWDmcSourceOnGlobe getByMarker(final BasicMarker marker) {
	for (WWDmcSourceOnGlobe s : this.sourceList) {
	    if (s.getMarker() == marker) {
		return s;
	    }
	}

	return null;
    }
}

package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;

import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.markers.BasicMarker;

/**
 * Ties a source to its marker and annotation so a picked marker can lead back to its source.
 * Nothing is checked for null, so the code getters fail on a null source.
 */
public final class WWDmcSourceOnGlobe {

    /** The source that this object represents */
    private final PartialDmcSource coreSource;

    /* Objects for visual representation of the source on the globe */
    private final BasicMarker myMarker;
    private final GlobeAnnotation myAnnotation;

    public WWDmcSourceOnGlobe(PartialDmcSource source, BasicMarker marker, GlobeAnnotation anno) {
        coreSource = source;
        myMarker = marker;
        myAnnotation = anno;
    }

    /**
     * @return The Annotation for this WWDmcSourceOnGlobe.
     */
    public GlobeAnnotation getAnno() {
        return myAnnotation;
    }

    public BasicMarker getMarker() {
        return myMarker;
    }

    public String getNetworkCode() {
        return coreSource.getNetworkCode();
    }

    public PartialDmcSource getSource() {
        return coreSource;
    }

    /**
     * Returns this source's station code.
     */
    public String getStationCode() {
        return coreSource.getStationCode();
    }
}

/*
 * Observer contract for a map panel that holds stations, tracks one selected station, reports and
 * sets its visibility, exposes its Swing component and may supply image creators.
 */
package edu.valrotra.epo.jamaseis.UI.globe;

import java.awt.Component;
import java.util.Observer;

/**
 * Contract for the global map panel
 *
 */
public interface GlobePanel extends Observer {
    void addStation(GlobeStation station);

    ImageCreator createImageCreator(Runnable run, boolean changeColorFlag);

    Component getComponent();

    boolean isDisplayGlobe();

    boolean isVisible();

    void removeAllStations();

    void setSelected(GlobeStation station);

    void setVisible(boolean visible);
}

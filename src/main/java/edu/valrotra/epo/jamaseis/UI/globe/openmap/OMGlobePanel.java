/*
 * Builds an OpenMap map panel. The constructor loads layer settings from properties, finds or
 * inserts an OMStationLayer, adds mouse handling and a tool panel with reset buttons, and records
 * a default scale and a starting center. Stations go to the station layer, and observable ones are
 * watched so that EventRecord changes update their distance, label or position. lastLat, lastLon
 * and lastScale hold the view that setCenter and setScale restore; selecting a station rewrites
 * them, and the OMResetPanel buttons call back to restore them. Option changes refresh the
 * user-location marker.
 */
package edu.valrotra.epo.jamaseis.UI.globe.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.MapBean;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.OMMouseMode;
import com.bbn.openmap.gui.BasicMapPanel;
import com.bbn.openmap.gui.OMToolSet;
import com.bbn.openmap.gui.ToolPanel;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.util.PropUtils;

import edu.valrotra.epo.jamaseis.UI.globe.GlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;
import edu.valrotra.epo.jamaseis.UI.globe.ImageCreator;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.NumberConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

/**
 * OpenMap global map panel
 *
 */
public class OMGlobePanel implements GlobePanel, NumberConstants {
    /**
     * These keys are assigned in the static block at the end of the class, from the scoped
     * "openmap" property prefix.
     */
    private static final String LAYERS_KEY;
    private static final Logger logger = JamaseisLog.getLogger(OMGlobePanel.class);
    private static final String OPEN_MAP_PREFIX;
    private static final String OPEN_MAP_SCOPED_PREFIX;
    private static final String PROPERTIES_FILE_NAME = "openmap.properties";
    private static final String START_UP_LAYERS_KEY;

    /**
     * Factory that builds the panel from the classpath properties; the DMC subclass uses
     * getProperties the same way.
     */
    public static OMGlobePanel createGlobePanel() {
        return new OMGlobePanel(OMGlobePanel.getProperties());
    }

    /**
     * Loads openmap.properties through the system class loader. A missing file or a load failure
     * is only logged, so the caller may get an empty Properties object and construction still goes
     * ahead.
     */
    protected static Properties getProperties() {
        Properties props = new Properties();
        try (InputStream inStream = ClassLoader.getSystemResourceAsStream("openmap.properties")) {
            if (inStream == null) {
                logger.warn("Could not find properties file ({})", (Object)"openmap.properties");
            } else {
                props.load(inStream);
            }
        } catch (Exception ex) {
            logger.warn("Could not load properties file (openmap.properties)", (Throwable)ex);
        }
        return props;
    }

    /**
     * Standalone viewer that opens the panel in a 640x480 frame on the event thread; closing the
     * window ends the JVM.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable(){

            @Override
            public void run() {
                try {
                    JFrame frame = new JFrame(OMGlobePanel.class.getSimpleName());
                    frame.setSize(640, 480);
                    OMGlobePanel gPanel = OMGlobePanel.createGlobePanel();
                    frame.getContentPane().add(gPanel.getComponent());
                    frame.addWindowListener(new WindowAdapter(){

                        @Override
                        public void windowClosing(WindowEvent e) {
                            System.exit(0);
                        }
                    });
                    frame.setVisible(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * Reusable buffer that Projection.getCenter fills; the constructor and getCenterText both
     * write into it.
     */
    private final Point2D.Double center = new Point2D.Double();
    /**
     * Scale captured at construction; every non-null setSelected call restores it.
     */
    private final float defaultScale;
    /**
     * Saved view center that setCenter restores. It starts at the projection's center and is
     * replaced by the user location only while both values are exactly 0.
     */
    private float lastLat;
    private float lastLon;
    /**
     * Saved scale that setScale restores, and that the reset-zoom button applies.
     */
    private float lastScale;
    private final MapBean mapBean;
    private final BasicMapPanel mapPanel;
    /**
     * Whole-number format with grouping, so a scale of 12345678.9 displays as "12,345,679".
     */
    private final DecimalFormat scaleFormat = new DecimalFormat("###,###,###");
    private final OMStationLayer stationLayer;

    protected OMGlobePanel(Properties props) {
        JamaseisOptions options = JamaseisOptions.getInstance();
        this.mapPanel = new BasicMapPanel();
        this.mapBean = this.mapPanel.getMapBean();
        // If only the plain layers key is set, its value is copied into the start-up key so that
        // the same layer list is used for both.
        String value = props.getProperty(START_UP_LAYERS_KEY);
        if (value == null) {
            value = props.getProperty(LAYERS_KEY);
            if (value != null) {
                props.setProperty(START_UP_LAYERS_KEY, value);
            }
        }
        LayerHandler layerHandler = new LayerHandler();
        // The prefix passed here must match the "openmap" prefix the keys above were scoped with,
        // or the layer settings are not found.
        layerHandler.init("openmap", props);
        this.mapPanel.addMapComponent(layerHandler);
        OMStationLayer stationLayer = null;
        // Reuses the first OMStationLayer that the properties configured. Otherwise a new one is
        // inserted at index 0, the top of OpenMap's layer order, so stations draw above the other
        // layers.
        for (Layer layer : layerHandler.getLayerList()) {
            if (!(layer instanceof OMStationLayer)) continue;
            stationLayer = (OMStationLayer)layer;
            break;
        }
        if (stationLayer == null) {
            stationLayer = new OMStationLayer();
            List<Layer> layerList = layerHandler.getLayerList();
            layerList.add(0, stationLayer);
            layerHandler.setLayerList(layerList);
        }
        this.stationLayer = stationLayer;
        // The mouse delegator and the OpenMap mouse mode supply panning and zooming with the
        // mouse.
        this.mapPanel.addMapComponent(new MouseDelegator());
        this.mapPanel.addMapComponent(new OMMouseMode());
        ToolPanel toolPanel = new ToolPanel();
        toolPanel.setProperties("toolPanel", props);
        OMToolSet toolSet = new OMToolSet();
        toolSet.setProperties("toolSet", props);
        toolSet.setupListeners(this.mapBean);
        toolPanel.add(toolSet);
        // The reset panel keeps this panel so its buttons can call setCenter and setScale.
        toolPanel.add(new OMResetPanel(this));
        this.mapPanel.addMapComponent(toolPanel);
        // An "openmap.Scale" property overrides the map's own scale; either way the result becomes
        // defaultScale.
        Number number = UtilFns.getNumber(props, "openmap.Scale");
        if (number != null) {
            this.lastScale = number.floatValue();
            if (this.mapBean.getScale() != this.lastScale) {
                this.mapBean.setScale(this.lastScale);
            }
        } else {
            this.lastScale = this.mapBean.getScale();
        }
        this.defaultScale = this.lastScale;
        // The initial center must be saved before setUserLocation runs, because that method only
        // recenters while the saved center is 0,0.
        this.mapBean.getProjection().getCenter(this.center);
        this.lastLat = (float)this.center.getY();
        this.lastLon = (float)this.center.getX();
        this.setUserLocation();
        options.addObserver(this);
    }

    @Override
    public void addStation(GlobeStation station) {
        // The public form selects the station and redraws at once. The protected form lets callers
        // add many stations without selecting them and then redraw once.
        this.addStation(station, true);
        this.redraw();
    }

    protected void addStation(GlobeStation station, boolean select) {
        // Observable stations are observed so that their changes reach update; removeAllStations
        // detaches this observer again.
        if (station instanceof Observable) {
            ((Observable)station).addObserver(this);
        }
        OMStationLocation stationLocation = this.stationLayer.addStation(station, select);
        if (station.isDistanceDisplayed()) {
            // Converts degrees of arc to kilometres using 111.195 km per degree (2π × 6371 km /
            // 360), so 10 degrees gives 1111.95 km.
            double distance = station.getDegreeDistance() * 111.195;
            stationLocation.setDistance(distance);
        }
        if (select) {
            this.setSelected(station);
        }
    }

    @Override
    public ImageCreator createImageCreator(Runnable run, boolean changeColorFlag) {
        return null;
    }

    /**
     * Reads the map's live center rather than the saved one; the reset-center tooltip uses it to
     * show where the view is now.
     */
    protected String getCenterText() {
        this.mapBean.getProjection().getCenter(this.center);
        double lat = this.center.getY();
        double lon = this.center.getX();
        return JamaseisDecimalFormatter.formatLatitude(lat) + ", " + JamaseisDecimalFormatter.formatLongitude(lon);
    }

    @Override
    public Component getComponent() {
        return this.mapPanel;
    }

    protected MapBean getMapBean() {
        return this.mapBean;
    }

    protected String getScaleText() {
        return this.scaleFormat.format(this.mapBean.getScale());
    }

    protected OMStationLayer getStationLayer() {
        return this.stationLayer;
    }

    @Override
    public boolean isDisplayGlobe() {
        return JamaseisOptions.getInstance().isDisplayGlobe();
    }

    @Override
    public boolean isVisible() {
        return this.getComponent().isVisible();
    }

    protected void redraw() {
        this.stationLayer.redraw();
    }

    @Override
    public void removeAllStations() {
        // Stops observing each observable station before the layer is cleared, so stations that
        // were removed no longer trigger updates here.
        for (OMGraphic omg : this.stationLayer.getGraphicList()) {
            GlobeStation station;
            if (!(omg instanceof OMStationLocation) || !((station = ((OMStationLocation)omg).getStation()) instanceof Observable)) continue;
            ((Observable)station).deleteObserver(this);
        }
        this.stationLayer.removeAllStations();
        this.redraw();
    }

    protected void setCenter() {
        this.mapBean.setCenter((double)this.lastLat, (double)this.lastLon);
    }

    /**
     * The distance is set to 0 whenever the record does not display it, so a label that was shown
     * before is reset.
     */
    private void setDistance(EventRecord eventRecord, OMStationLocation stationLocation) {
        double distance = 0.0;
        if (eventRecord.isDistanceDisplayed()) {
            distance = eventRecord.getDegreeDistance() * 111.195;
        }
        stationLocation.setDistance(distance);
    }

    protected void setScale() {
        this.mapBean.setScale(this.lastScale);
    }

    /**
     * A null station only clears the layer's selection and leaves the view and saved values alone.
     * Otherwise the saved scale returns to the default and the saved center moves to the station,
     * so the reset buttons then go back to that station.
     */
    @Override
    public void setSelected(GlobeStation station) {
        this.stationLayer.setSelected(station);
        if (station == null) {
            return;
        }
        this.lastScale = this.defaultScale;
        this.lastLat = station.getLatitude();
        this.lastLon = station.getLongitude();
        this.setScale();
        this.setCenter();
    }

    /**
     * The station layer returns the user-location marker or null. The map recenters on the marker
     * only when the saved center is exactly 0,0, so a center that was already chosen is kept.
     */
    private void setUserLocation() {
        OMStationLocation userLocation = this.stationLayer.updateUserLocation();
        if (userLocation != null && this.lastLat == 0.0f && this.lastLon == 0.0f) {
            this.lastLat = (float)userLocation.lat;
            this.lastLon = (float)userLocation.lon;
            this.setCenter();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.getComponent().setVisible(visible);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Options can move the user location, so the marker is refreshed and the map redrawn.
        if (o instanceof JamaseisOptions) {
            this.setUserLocation();
            this.redraw();
        } else if (o instanceof EventRecord) {
            EventRecord changedRecord = (EventRecord)o;
            // Only ChangeType arguments are handled; any other notification from an EventRecord is
            // ignored.
            if (arg instanceof EventRecord.ChangeType) {
                EventRecord.ChangeType changeType = (EventRecord.ChangeType)((Object)arg);
                switch (changeType) {
                    // Both cases recompute the distance label, or set it to 0 when the distance is
                    // no longer displayed.
                    case CALCULATIONS: 
                    case DISTDISPLAYED: {
                        OMStationLocation stationLocation;
                        if ((stationLocation = this.stationLayer.getLocation(changedRecord)) == null) break;
                        this.setDistance(changedRecord, stationLocation);
                        this.redraw();
                        break;
                    }
                    // A change in seismometer location only matters while the distance is shown.
                    case SEISLOC: {
                        OMStationLocation stationLocation;
                        if (!changedRecord.isDistanceDisplayed() || (stationLocation = this.stationLayer.getLocation(changedRecord)) == null) break;
                        this.setDistance(changedRecord, stationLocation);
                        this.redraw();
                        break;
                    }
                    case STATIONCODE: {
                        OMStationLocation stationLocation;
                        if ((stationLocation = this.stationLayer.getLocation(changedRecord)) == null) break;
                        stationLocation.setName(changedRecord.getStationText());
                        this.redraw();
                        break;
                    }
                    // Moves the marker and recomputes its distance. If the marker is selected, the
                    // saved center also follows it, so that reset-center goes to the new position.
                    case STATIONLOC: {
                        OMStationLocation stationLocation;
                        if ((stationLocation = this.stationLayer.getLocation(changedRecord)) == null) break;
                        float lat = changedRecord.getLatitude();
                        float lon = changedRecord.getLongitude();
                        stationLocation.setLocation(lat, lon);
                        this.setDistance(changedRecord, stationLocation);
                        if (stationLocation.isSelected()) {
                            this.lastLat = lat;
                            this.lastLon = lon;
                            this.setCenter();
                        }
                        this.redraw();
                    }
                }
            }
        }
    }

    static {
        // Builds the scoped prefix and the two layer keys that the constructor reads.
        OPEN_MAP_PREFIX = "openmap";
        OPEN_MAP_SCOPED_PREFIX = PropUtils.getScopedPropertyPrefix((String)"openmap");
        LAYERS_KEY = OPEN_MAP_SCOPED_PREFIX + "layers";
        START_UP_LAYERS_KEY = OPEN_MAP_SCOPED_PREFIX + "startUpLayers";
    }

}

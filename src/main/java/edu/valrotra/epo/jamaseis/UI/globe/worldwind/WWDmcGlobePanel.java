/*
 * Shows DMC seismic sources as blue sphere markers with hover annotations on a WorldWind globe.
 * The panel observes the selection model, its source database and the options; when the database
 * notifies, updateStations rebuilds the markers and annotations. Each rendering event sends the
 * visible sector to the database as its window. A rollover shows the bubble of the marker under
 * the pointer; a left click then loads the full source through DMCProgressDialog, stores it in the
 * model and paints its marker red. WWDmcSourceList ties markers to sources, and the selected entry
 * is carried over each rebuild.
 */
package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs.DMCProgressDialog;
import edu.valrotra.epo.jamaseis.UI.globe.DmcGlobePanel;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSelectionModel;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSourceDatabase;
import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.awt.ViewInputAttributes;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.event.RenderingEvent;
import gov.nasa.worldwind.event.RenderingListener;
import gov.nasa.worldwind.event.SelectEvent;
import gov.nasa.worldwind.event.SelectListener;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.layers.MarkerLayer;
import gov.nasa.worldwind.render.Annotation;
import gov.nasa.worldwind.render.DrawContext;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.markers.BasicMarker;
import gov.nasa.worldwind.render.markers.BasicMarkerAttributes;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;

public final class WWDmcGlobePanel extends WorldwindGlobePanel implements 
		 DmcGlobePanel, Observer, WorldwindConst {
    
    private static final int CENTEROFTHECOUNRTYLON = -97;
    private static final double CENTEROFTHECOUNTRYLAT = 38.7;
    
    private final BasicMarkerAttributes blueMarkerAttrs;
    /**
     * Entry of the last clicked source; updateStations reuses its marker and annotation when the
     * same station comes back.
     */
    private WWDmcSourceOnGlobe currentSelected;
    private DmcCommunication dmcCommunication;
    private MarkerLayer markerLayer;
    private final DmcSelectionModel model;	
    /**
     * Marker whose bubble is now shown; set by rollover and read by the left-click handler.
     */
    private BasicMarker mouseMarker = null; 
    
    
    private final JDialog owner;
    
    
    private final BasicMarkerAttributes redMarkerAttrs;
    private final WWDmcSourceList sourceList;
    
    public WWDmcGlobePanel(final DmcSelectionModel model,
	 		   final WorldWindowGLCanvas wwd,
	 		   final DmcCommunication dmcCommunication,
	 		   final JDialog owner) {
	
	super(wwd);
	this.dmcCommunication = dmcCommunication;
	
	final JamaseisOptions options = JamaseisOptions.getInstance();
	
	this.model = model;
	this.model.addObserver(this);
	this.model.getDatabase().addObserver(this);
	this.owner = owner;
	
	this.sourceList = new WWDmcSourceList();
	
	blueMarkerAttrs = new BasicMarkerAttributes(
      Material.BLUE,
"gov.nasa.worldwind.render.markers.Sphere", 10, 7, 1);	 
	redMarkerAttrs = new BasicMarkerAttributes(
      Material.RED,
"gov.nasa.worldwind.render.markers.Sphere", 10, 7, 1);
	
	this.markerLayer = new MarkerLayer();
	
	// Start view at latitude 38.7, longitude -97, altitude 1000000.
	Configuration.setValue("gov.nasa.worldwind.avkey.InitialLatitude",
			       CENTEROFTHECOUNTRYLAT);
	Configuration.setValue("gov.nasa.worldwind.avkey.InitialLongitude",
			       CENTEROFTHECOUNRTYLON);
	Configuration.setValue("gov.nasa.worldwind.avkey.InitialAltitude",
			       1000000);
	// Pitch and heading are both fixed at zero, so the globe can't be tilted or rotated.
	this.wwd.getView().getViewPropertyLimits().setPitchLimits(Angle.ZERO,
								  Angle.ZERO);
	this.wwd.getView().getViewPropertyLimits()
                 .setHeadingLimits(Angle.ZERO, Angle.ZERO);
	
	// Removes the mouse binding of the view's move-to action.
	final ViewInputAttributes attrs = wwd.getView().getViewInputHandler()
	.getAttributes(); 
	attrs.getActionMap("gov.nasa.worldwind.DeviceMouse")
	.getActionAttributes("gov.nasa.worldwind.ViewMoveTo")
	.setMouseActionListener(null);
	
	this.setActionListeners();
	
	// This first, still empty marker layer is replaced on each rebuild.
	this.layers.add(markerLayer);
	
	this.model.getDatabase().shuffle();
	options.addObserver(this);
	
    }
    
    
    /**
     * Passes the sector to setWindow in the order max latitude, min longitude, min latitude, max
     * longitude.
     */
    private void checkBounds(final Sector s) {
	final double minLat = s.getMinLatitude().degrees;
	final double maxLat = s.getMaxLatitude().degrees;
	final double minLon = s.getMinLongitude().degrees;
	final double maxLon = s.getMaxLongitude().degrees;
	this.model.getDatabase().setWindow(maxLat, minLon, minLat, maxLon);
    }
    
    
    public DmcCommunication getDmcCommunication() {
	return this.dmcCommunication;
    }
    
    
    /**
     * The marker used is the one the last rollover recorded, not the click's top object; the top
     * object only has to be a marker. The user's marker is not in sourceList, so clicking it
     * leaves nothing selected.
     */
    @SuppressWarnings("deprecation")
    private void handleLeftClick(final BasicMarker mouseMarker,
		 		 final SelectEvent event) {
	if (event.getTopObject() != null && event.getTopObject() instanceof
	        BasicMarker) {
	    // The old selection turns blue before the lookup, even if the new lookup finds nothing.
	    if (this.currentSelected != null) {
		this.currentSelected.getMarker()
		.setAttributes(this.blueMarkerAttrs);
	    }
	    this.currentSelected = this.sourceList.getByMarker(mouseMarker);
	    if (this.currentSelected != null) {
		final PartialDmcSource wanted = this.currentSelected.
		        getSource();
		final DmcSource selected = DMCProgressDialog
		.getSource(wanted, this.dmcCommunication, this.owner);
		
		final boolean isOnline = DMCProgressDialog
		.isOnline(selected, this.dmcCommunication, this.owner);
		// The model is updated even when the dialog returns DmcSource.NONE; only a real source
		// turns its marker red.
		this.model.setSelectedSource(selected, isOnline);
		if (selected != DmcSource.NONE) {
		    this.currentSelected.getMarker()
		    .setAttributes(this.redMarkerAttrs);
		}
	    }
	}
    }
    
    
    private void handleRollover(final SelectEvent event) {
	// Staying over the same object leaves the shown bubble as it is.
	if(mouseMarker == event.getTopObject())
	    return;

	// The previous bubble is hidden first. A marker missing from sourceList is the user's own,
	// whose bubbles sit in userAnnoLayer, so all of those are hidden.
	if (this.mouseMarker != null) {
	    WWDmcSourceOnGlobe sourceOnGlobe = sourceList.getByMarker(this.mouseMarker);
	    if (sourceOnGlobe != null) {
		GlobeAnnotation anno = this.sourceList.getByMarker(this.mouseMarker).
	        getAnno();
		anno.getAttributes().setVisible(false);
		this.mouseMarker = null;
	    }
	    else{
		for (Annotation userAnno : this.userAnnoLayer.getAnnotations()){
		    userAnno.getAttributes().setVisible(false);
		}
		this.mouseMarker = null;
	    }
	}

	
	// Non-marker objects leave mouseMarker null, so the next marker hovered always shows its
	// bubble.
	if (event.getTopObject() != null && event.getTopObject()
	        instanceof BasicMarker) {
	 BasicMarker eventMarker = (BasicMarker)event.getTopObject();
	 WWDmcSourceOnGlobe source = sourceList.getByMarker(eventMarker);
	 if(source != null){
	     GlobeAnnotation anno = source.getAnno();
	     anno.getAttributes().setVisible(true);
	     this.wwd.repaint();
	     this.mouseMarker = (BasicMarker)event.getTopObject();
	 }
	 else{
		 // A marker without a source entry shows every user annotation.
		 for(Annotation userAnno : this.userAnnoLayer.getAnnotations()){
			    userAnno.getAttributes().setVisible(true);
			}
		this.wwd.repaint();
	     this.mouseMarker = (BasicMarker) event.getTopObject();
	 }
	}
    }
    
    
    /**
     * The draw context or its visible sector may be null, for example before a frame has been
     * drawn; then the window is left unchanged.
     */
    private void handleViewChange() {
	final DrawContext drawContext = this.wwd.getSceneController()
	.getDrawContext();
	if (drawContext != null) {
	    Sector s = drawContext.getVisibleSector();
	    if (s != null) {
		checkBounds(s);
	    }
	}
    }
    
    
    private void setActionListeners() {
	this.wwd.addSelectListener(new SelectListener() {
	    
	    public void selected(final SelectEvent event) {
		if (event.isRollover()) {
		    handleRollover(event);
		}
		else if(event.isLeftClick()) {
		    // Rollover and left click are handled; other select events are ignored.
		    handleLeftClick(mouseMarker, event);
		    
		}
	    }
	    
	});
	
	this.wwd.addRenderingListener(new RenderingListener() {
	    
	   
	    // Runs on every rendering stage change, so the database window follows each pan or zoom.
	    public void stageChanged(final RenderingEvent re) {
		handleViewChange();
	    }
	});
	
    }
    
    public void setDmcCommunication(final DmcCommunication dmcCommunication) {
	this.dmcCommunication = dmcCommunication;
    }
    
    
    /**
     * Only database notices rebuild the markers; every notice, database ones included, also goes
     * to the superclass.
     */
    public void update(final Observable o, final Object arg) {
	if (o instanceof DmcSourceDatabase) {
	    final DmcSourceDatabase database = (DmcSourceDatabase) o;
	    updateStations(database.getCurrentSources());
	}
	super.update(o, arg);
    }
    
    
    private void updateStations(final Iterable<PartialDmcSource> theList) {
	// The hovered bubble is hidden and forgotten first, because its marker and annotation are
	// about to be dropped.
	if(mouseMarker != null){
		WWDmcSourceOnGlobe source = sourceList.getByMarker(this.mouseMarker);
		if(source != null){
		    source.getAnno().getAttributes().setVisible(false);
		}
		mouseMarker = null;
	}
	
	this.markerList.clear();
	this.sourceList.clear();
	this.annoLayer.removeAllAnnotations();
	
	// Both layers are removed and added back at the end, so markers stay below annotations.
	this.layers.remove(this.markerLayer);
	this.layers.remove(this.annoLayer);
	
	for (final PartialDmcSource source : theList) {
	    
	    // The selected station is matched by network and station code, ignoring case, and keeps
	    // its red marker and annotation objects, so the selection survives a refresh.
	    if(currentSelected != null && 
		    source.getNetworkCode().equalsIgnoreCase(currentSelected.getNetworkCode()) && 
		       source.getStationCode().equalsIgnoreCase(currentSelected.getStationCode())){
		this.markerList.add(currentSelected.getMarker());
		this.sourceList.addSourceOnGlobe(currentSelected);
		this.annoLayer.addAnnotation(currentSelected.getAnno());
		continue;
	    }
	    
	    final double lat = source.getLatitude();
	    final double lon = source.getLongitude();
	    final String networkCode = source.getNetworkCode();
	    final String stationCode = source.getStationCode();
	    
	    // A latitude of 91 or a longitude of -181 throws IllegalArgumentException, which ends the
	    // rebuild before the layers are added back.
	    if (lat < -90 || lat > 90) {
		throw new IllegalArgumentException
		("Latitude was out of range, must be between -90 and" +
	      " 90. Given: " + lat);
	    }
	    else if (lon < -180 || lon > 180) {
		throw new IllegalArgumentException
		("Longitude was out of range, must be between -180" +
	      " and 180. Given: " + lon);
	    }
	    // Bubble text is "NET.STA" followed by the formatted coordinates in parentheses on a
	    // second line.
	    final String bubbleText = networkCode + "." + stationCode + "\n(" +
				      JamaseisDecimalFormatter.formatLatitude(lat) + ", " + 
				      JamaseisDecimalFormatter.formatLongitude(lon) + ")";
	    GlobeAnnotation anno = createGlobeAnnotation(bubbleText, lat, lon);
	    this.annoLayer.addAnnotation(anno);
	    
	    // The marker takes the annotation's position, so marker and bubble share one point.
	    final BasicMarker marker = new BasicMarker(anno.getPosition(),
	    this.blueMarkerAttrs);
	    this.markerList.add(marker);
	    this.sourceList.addSource(source, marker, anno);
	    

	}
	
	
	// A fresh layer is built around the rebuilt marker list.
	this.markerLayer = new MarkerLayer();
	// Markers take the layer's elevation, not the elevation of their own positions; keepSeparated
	// false lets markers at the same place overlap.
	this.markerLayer.setOverrideMarkerElevation(true);
	this.markerLayer.setKeepSeparated(false);
	this.markerLayer.setMarkers(this.markerList);
	// Annotations are not pickable, so picks over a bubble reach the marker under it.
	this.annoLayer.setPickEnabled(false);
	
	this.layers.add(this.markerLayer);
	this.layers.add(this.annoLayer);
	this.wwd.redraw();

    }
    
    
}

package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import gov.nasa.worldwind.View;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.layers.AnnotationLayer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwind.layers.MarkerLayer;
import gov.nasa.worldwind.layers.RenderableLayer;
import gov.nasa.worldwind.layers.ViewControlsLayer;
import gov.nasa.worldwind.layers.ViewControlsSelectListener;
import gov.nasa.worldwind.layers.placename.PlaceNameLayer;
import gov.nasa.worldwind.layers.placename.PlaceNameService;
import gov.nasa.worldwind.layers.placename.PlaceNameServiceSet;
import gov.nasa.worldwind.render.GlobeAnnotation;
import gov.nasa.worldwind.render.Material;
import gov.nasa.worldwind.render.markers.BasicMarker;
import gov.nasa.worldwind.render.markers.BasicMarkerAttributes;
import gov.nasa.worldwind.render.markers.BasicMarkerShape;
import gov.nasa.worldwind.render.markers.Marker;
import gov.nasa.worldwind.view.orbit.BasicOrbitViewLimits;
import gov.nasa.worldwind.view.orbit.OrbitView;
import gov.nasa.worldwind.view.orbit.OrbitViewLimits;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * Provides an interface to the World Wind globe. Simplifies the number of
 * methods that need to be implemented by hiding features not required.
 */
public class WorldwindGlobePanel implements Observer, WorldwindConst
{
	/** Minimum marker size. */
	protected static final int MARKERMINSIZE = 1;

	/** Marker opacity. */
	protected static final int MARKEROPACITY = 10;

	/** Marker size in pixels. */
	protected static final int MARKERPIXELS = 7;
	
    /** Annotation layer for annotations on the main layer */
	protected final AnnotationLayer annoLayer;

    /** Set once the panel has been made visible; afterwards it cannot be hidden */
	private boolean madeVisible;

    /** List of layers shown on the globe */
	protected final LayerList layers;

	/**
	 * Once shown, the panel ignores any request to hide it, and isDisplayGlobe stays true from
	 * then on.
	 */
	private final JPanel mainPanel = new JPanel(new BorderLayout())
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void setVisible(boolean aFlag)
		{
			if (aFlag)
			{
				madeVisible = true;
			}
			else if (madeVisible)
			{
				return;
			}

			super.setVisible(aFlag);
		}
	};

	/** Markers for map (users own markers might be added in other array */
	protected final List<Marker> markerList;

	/** Renderable layer for shapes drawn on the globe */
	protected final RenderableLayer rendLayer;
    
	/**
	 * This layer will be added to "layers". Allows annotations on main rendable
	 * layer.
	 */
	protected final AnnotationLayer userAnnoLayer;

    /** Marker attributions for users location */
	private final BasicMarkerAttributes userMarkerAttrs;

    /** Used by setUserLocation to display users location on globe */
	protected final MarkerLayer userMarkerLayer; // <-- added to layers

    /** Array of all user markers that might be on globe */
	protected final List<Marker> userMarkerList;

    /** Orbit view of the canvas, or null if the view is not an orbit view */
	protected final OrbitView view;

    /** ViewControlsLayer for use in updating main map view */
	protected final ViewControlsLayer viewControlsLayer;

    /** Main reference to Worldwind canvas */
	protected final WorldWindowGLCanvas wwd;

	/**
	 * Used to defaulted zoom limit parameters required in moving around map.
	 * 
     * @param  wwd  Main worldwind canvas being used.
     * @return      The OrbitView orbit view object.
     */
	private static final OrbitView getOrbitView(WorldWindowGLCanvas wwd)
	{
		// Limits apply only to an orbit view; for any other view type the result is null.
		View v = wwd.getView();
		OrbitView ov = null;
		if (v instanceof OrbitView)
		{
			ov = (OrbitView) v;
			OrbitViewLimits ovl = ov.getOrbitViewLimits();
			ovl.setZoomLimits(ZOOMLIMITMIN, ZOOMLIMITMAX);
			// Pushes the new limits onto the current view straight away, so an eye already outside
			// the range is pulled back in.
			BasicOrbitViewLimits.applyLimits(ov, ovl);
		}
		return ov;
	}

	/**
	 * Main Constructor.
	 */
	public WorldwindGlobePanel(WorldWindowGLCanvas wwd)
	{
	    this.wwd = wwd;

		// This is the model's live list, so layers added here appear on the globe.
		layers = wwd.getModel().getLayers();
		userMarkerAttrs = new BasicMarkerAttributes(Material.MAGENTA,
				BasicMarkerShape.CONE, MARKEROPACITY, MARKERPIXELS,
				MARKERMINSIZE);

		viewControlsLayer = new ViewControlsLayer();
		viewControlsLayer.setName(LAYER_NAME_VIEW_CONTROLS);
		viewControlsLayer.setScale(VIEWCONTROLSSCALE);
		viewControlsLayer.setShowFovControls(false);
		viewControlsLayer.setShowPitchControls(false);
		viewControlsLayer.setShowVeControls(false);
		viewControlsLayer.setLayout(AVKey.VERTICAL);
		layers.add(viewControlsLayer);
		// Without this listener the view-control buttons are drawn but do not respond to clicks.
		wwd.addSelectListener(new ViewControlsSelectListener(wwd,
				viewControlsLayer));

		view = getOrbitView(wwd);

		markerList = new ArrayList<Marker>();
		userMarkerList = new ArrayList<Marker>();
		userMarkerLayer = new MarkerLayer(userMarkerList);
		rendLayer = new RenderableLayer();
		rendLayer.setPickEnabled(false);
		annoLayer = new AnnotationLayer();
		userAnnoLayer = new AnnotationLayer();

        // add various layers to list
		layers.add(rendLayer);
		// The order matters because later layers draw over earlier ones.
		layers.add(annoLayer);

        // run after layers loaded
        setViewableLayers();
		// Plate boundaries go in before setUserLocation, which appends the user layers last so the
		// marker and label sit on top.
		WorldwindUtils.addPlateBoundaries(layers);
        setUserLocation();

		// add the globe to the main panel
		this.wwd.setPreferredSize(mainPanel.getSize());
		// mainPanel has not been laid out yet, so the preferred size above is 0 by 0. The CENTER
		// slot of BorderLayout still stretches the canvas to fill.
		mainPanel.add(this.wwd, BorderLayout.CENTER);

		// status bar showing the cursor position
		WWStatusBarSimple statusBar = new WWStatusBarSimple();
		mainPanel.add(statusBar, BorderLayout.PAGE_END);
		// Registers the status bar as a position and rendering listener on the canvas.
		statusBar.setEventSource(wwd);
	}

	/**
     * Create an annotation to be used on the globe. Used for showing markers and
     * users computer location on globe.
     *
     * @param text
     *            The text to display.
     * @param lat
     *            The latitude of the event.
     * @param lon
     *            The longitude of the event.
     * 
     * @return The GlobeAnnotation object to display on map.
     */
	protected GlobeAnnotation createGlobeAnnotation(String text, double lat, double lon)
	{
        Angle latty = Angle.fromDegreesLatitude(lat);
        Angle longy = Angle.fromDegreesLongitude(lon);
        LatLon latlon = new LatLon(latty, longy);
        // Elevation 0 places the annotation on the globe surface.
        Position position = new Position(latlon, 0d);
        return createGlobeAnnotation(text, position);
	}

	/**
     * Create an annotation to be used on the globe. Used for showing markers and
     * users computer location on globe.
     * 
     * @param text
     *            The text to display.
     * @param position
     *            The position of the marker.
     * 
     * @return The GlobeAnnotation object to display on map.
     */
	protected GlobeAnnotation createGlobeAnnotation(String text, Position position)
	{
	    GlobeAnnotation anno = new GlobeAnnotation(text, position);
		// Annotations start hidden and stay hidden unless their attributes are made visible.
		// Always-on-top keeps them from being covered by other drawn objects.
		anno.getAttributes().setVisible(false);
		anno.setAlwaysOnTop(true);
		return anno;
	}

	/**
	 * @return  The main worldwind canvas object
	 */
	public WorldWindowGLCanvas getCanvas()
	{
		return wwd;
	}

	/**
	 * Returns the main panel to be used to display the globe in the main
	 * frame-window.
	 * 
	 * @return the main panel.
	 */
	public Component getComponent()
	{
		return mainPanel;
	}

    /**
     * Checks if the globe is to be displayed. The globe is displayed if the
     * panel has been made visible before or if the user settings ask for it.
     * 
     * @return True if globe should be created.
     */
	public boolean isDisplayGlobe()
	{
		// Once shown, the globe counts as displayed whatever the option later says.
		return (madeVisible || JamaseisOptions.getInstance().isDisplayGlobe());
	}

	/**
	 * Re-shows the user location (in case it has changed). Also, clears out
	 * and recreates the user annotations layer. Lets the user set their own
	 * location for reference to events.
	 */
	protected final void setUserLocation()
	{
	    JamaseisOptions options = JamaseisOptions.getInstance();

		// clear out user related layers
		layers.remove(userMarkerLayer);
		layers.remove(userAnnoLayer);
		userMarkerList.clear();
        userAnnoLayer.removeAllAnnotations();

		// When the computer location is not used, both layers are still re-added, but empty.
		if (options.getUseComputerLocation())
		{
		    double lat = options.getComputerLatitude();
		    double lon = options.getComputerLongitude();
			String userDescription =
			        "This is You!\n" +
                    options.getComputerLocation() +
                    "\n(" +
                    JamaseisDecimalFormatter.formatLatitude(lat) +
		            ", " +
		            JamaseisDecimalFormatter.formatLongitude(lon) +
                    ")";
			GlobeAnnotation anno = createGlobeAnnotation(userDescription, lat, lon);
			userAnnoLayer.addAnnotation(anno);
			BasicMarker userMarker =
					new BasicMarker(anno.getPosition(), userMarkerAttrs);
			userMarkerList.add(userMarker);
		}

		// show user related layers
		userMarkerLayer.setOverrideMarkerElevation(true);
		userMarkerLayer.setKeepSeparated(false);
		userAnnoLayer.setPickEnabled(false);
		layers.add(userMarkerLayer);
		layers.add(userAnnoLayer);

		// redraw the World Wind canvas to reflect layer changes.
		wwd.redraw();
	}

	/**
     * Updates which layers are viewable by user based on user settings. Should
     * be called whenever options is updated.
	 */
	protected final void setViewableLayers()
	{
	    JamaseisOptions options = JamaseisOptions.getInstance();
		boolean isWireFrame =
	    		"wire".equals(options.getMapQuality());
		// A layer found under this name that is not a PlaceNameLayer causes a ClassCastException
		// here.
		PlaceNameLayer placeNameLayer =
			(PlaceNameLayer)wwd.getModel().getLayers().getLayerByName(LAYER_NAME_PLACE_NAMES);

		// ugly way to hide place name types
		if (placeNameLayer != null)
		{
			PlaceNameServiceSet p = placeNameLayer.getPlaceNameServiceSet();
			// Countries are always shown. Oceans and continents show within 15,000 km, and cities
			// over 500k only within 1,000 km. Every other place-name dataset is turned off.
			for (PlaceNameService placeNameService : p.getServices())
			{
				if (placeNameService.getDataset().equals(
						"topp:wpl_countries"))
				{
					placeNameService.setEnabled(true);
				}
				else if (placeNameService.getDataset().equals(
						"topp:wpl_oceans"))
				{
					// only show ocean names when rather zoomed out
					placeNameService.setEnabled(true);
					placeNameService.setMaxDisplayDistance(COUNTRYPLACENAMEMAXDISTANCE);
				}
				else if (placeNameService.getDataset().equals(
						"topp:wpl_continents"))
				{
					// only show continent names when rather zoomed out
					placeNameService.setEnabled(true);
					placeNameService.setMaxDisplayDistance(COUNTRYPLACENAMEMAXDISTANCE);
				}
				else if (placeNameService.getDataset().equals(
						"topp:citiesover500k"))
				{
					// only show large city names when zoomed in
					placeNameService.setEnabled(true);
					placeNameService.setMaxDisplayDistance(CITIESOVER500KMAXDISTANCE);
				}
				else
				{
					placeNameService.setEnabled(false);
				}
			}
		}

		// Wire-frame mode turns off stars, atmosphere and imagery.
		WorldwindUtils.setLayerEnabledByName(wwd, !isWireFrame,
				LAYER_NAMES_NON_WIRE_FRAME);
	}

	/**
	 * Try to update the globe if user's computer location is changed or if user
	 * wishes to change the map displayed by the globe.
	 * 
	 * @param o
	 *            The observable the update is from.
	 * @param arg
	 *            The object responsible for the update (not required).
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		// Only an options change rebuilds the user and viewable layers; updates from any other
		// source just repaint.
		if (o instanceof JamaseisOptions)
		{
            setUserLocation();
            setViewableLayers();
        }

		// if globe already built, refresh to look for map changes
		getComponent().repaint();
	}
} // end of Class

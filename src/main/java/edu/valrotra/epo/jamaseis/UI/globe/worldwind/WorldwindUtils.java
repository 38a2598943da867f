/*
 * Builds WorldWind globe canvases and the panels that wrap them, doing one-time library setup on
 * the first request. createCanvas holds the class lock while it sets offline mode, points the
 * configured layer list at a local file and creates the shared shapefile loader and parameter
 * list. Both panel factories go through createCanvas and return null when it returns null. Any
 * throwable during setup or canvas creation clears the shared loader and params, sets the error
 * flag and disables the globe in the options, so later calls return null at once.
 * addPlateBoundaries reads the same shared state to add plate-boundary layers.
 */
package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import com.jogamp.nativewindow.WindowClosingProtocol;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSelectionModel;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import gov.nasa.worldwind.Configuration;
import gov.nasa.worldwind.Model;
import gov.nasa.worldwind.WorldWind;
import gov.nasa.worldwind.avlist.AVKey;
import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.avlist.AVListImpl;
import gov.nasa.worldwind.awt.WorldWindowGLCanvas;
import gov.nasa.worldwind.formats.shapefile.Shapefile;
import gov.nasa.worldwind.layers.Layer;
import gov.nasa.worldwind.layers.LayerList;
import gov.nasa.worldwindx.examples.util.ShapefileLoader;

import java.io.File;

import javax.swing.JDialog;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/*
 * Helpers for creating WorldWind canvases and globe panels.
 */
public class WorldwindUtils implements WorldwindConst
{
	/**
	 * Set at the start of setup, before any step that can throw, so setup is attempted at most
	 * once per run.
	 */
	private static boolean _initFlag;
	private static AVList _params;
	private static ShapefileLoader _shapefileLoader;
	/**
	 * Set only in createCanvas's catch block and read through isWorldWindError.
	 */
	private static boolean _worldWindErrorFlag;
	
	private static Logger logger = JamaseisLog.getLogger(WorldwindUtils.class);

	/**
	 * Adds nothing if the globe was disabled or setup failed. Otherwise it appends layers named
	 * Trench, Transform and Ridge in that order, reading shapefiles from paths relative to the
	 * working directory.
	 */
	public static void addPlateBoundaries(LayerList layers)
	{
		ShapefileLoader shapefileLoader;
		AVList params;
		
		// The two fields are copied under the class lock because createCanvas may set them to null
		// on failure.
		synchronized (WorldwindUtils.class)
		{
			shapefileLoader = _shapefileLoader;
			params = _params;
		}
		
		if (shapefileLoader == null || params == null)
		{
			return;
		}
		
		File file = new File("mapdata/trench.shp");
		shapefileLoader.createLayerFromShapefile(new Shapefile(file, params));			
		
		Layer layer = shapefileLoader.createLayerFromShapefile(new Shapefile(file, params));
		layer.setName("Trench");
		layers.add(layer);
		
		file = new File("mapdata/transform.shp");
		layer = shapefileLoader.createLayerFromShapefile(new Shapefile(file, params));
		layer.setName("Transform");
		layers.add(layer);
		
		file = new File("mapdata/ridge.shp");
		layer = shapefileLoader.createLayerFromShapefile(new Shapefile(file, params));
		layer.setName("Ridge");
		layers.add(layer);		
	}

	// Create WorldWind canvas or null if there was an error.
	
	private static WorldWindowGLCanvas createCanvas()
	{
		synchronized (WorldwindUtils.class)
		{
			try
			{
				if (!_initFlag)
				{
					_initFlag = true;
										
					// When the globe is disabled, the loader and params stay null, so this call
					// and every later one return null at the check below.
					if (!JamaseisOptions.getInstance().isDisableGlobe())
					{
						// don't try to download anything
						WorldWind.setOfflineMode(true);
	
						Element e = 
							Configuration.getElement("/WorldWindConfiguration/LayerList");
	
						if (e != null)
						{
							// Sends WorldWind to a local layer list file; this is done before this
							// class creates any canvas or model.
							e.setAttribute("href", "res/worldwind.layers.xml");
						}
						// just warn if it can't be set
						else
						{
							logger.warn("Could not set the WorldWindConfiguration LayerList");
						}
	
						_shapefileLoader = new ShapefileLoader();
	
						_params = new AVListImpl();
	
						// Shapefiles loaded with these params are read as geographic coordinates.
						_params.setValue(AVKey.COORDINATE_SYSTEM, AVKey.COORDINATE_SYSTEM_GEOGRAPHIC);
					}
				}
			
				// can't continue if the globe is disabled or there was a previous error
				
				if (_shapefileLoader == null || _params == null)
				{
					return null;
				}
				
				// Each call builds a new canvas and model; only the setup above is shared between
				// calls.
				WorldWindowGLCanvas wwd = new WorldWindowGLCanvas();
	
				Model m = (Model) WorldWind.createConfigurationComponent(AVKey.MODEL_CLASS_NAME);
	
				wwd.setModel(m);
				
				// enable the layers that are always on
				setLayerEnabledByName(wwd, true, LAYER_NAMES_ALWAYS_ON);
				
				// A native window-close request does not by itself tear the canvas down.
				wwd.setDefaultCloseOperation(WindowClosingProtocol.WindowClosingMode.DO_NOTHING_ON_CLOSE);
				
				return wwd;	
			}
			catch (Throwable t)
			{
				// Catching Throwable also covers Errors, such as native library linkage errors,
				// and turns them into the no-globe fallback.
				logger.warn("could not create WorldWind canvas", t);
				_worldWindErrorFlag = true;
				_shapefileLoader = null;
				_params = null;
			}
		}
			
		// Reached only after the catch block runs; it is done outside the lock.
		JamaseisOptions.getInstance().setDisableGlobe(true);
		
		return null;
	}

	/*
	 * Create new globe panel or return null
	 */
	public static WWDmcGlobePanel createDmcGlobePanel(
		DmcSelectionModel model,
		DmcCommunication dmcCommunication,
		JDialog owner)
	{
		WorldWindowGLCanvas wwd = createCanvas();

		// A null canvas means the globe is disabled or failed to start, and the caller gets null
		// instead of a panel.
		if (wwd != null)
		{
			return new WWDmcGlobePanel(model, wwd, dmcCommunication, owner);
		}

		return null;
	}

	// public wrapper
	
	public static WWGlobePanel createGlobePanel()
	{
		// Returns null for the same reasons as createDmcGlobePanel.
		WorldWindowGLCanvas wwd = createCanvas();
		
		if (wwd != null)
		{
			return new WWGlobePanel(wwd);
		}
		return null;
	}
	
	public static boolean isWorldWindError()
	{
		// Reads under the same lock that createCanvas holds while writing the flag.
		synchronized (WorldwindUtils.class)
		{
			return _worldWindErrorFlag; 
		}
	}
	
	/*
	 * check layer names, but ignore ones that are 
	 * always on
	 */
	
	public static void setLayerEnabledByName(
			WorldWindowGLCanvas wwd, 
			boolean b, 
			String... names)
	{
		for(String layerName : names)
		{
			Layer l;
	
			// The identity test lets the exact LAYER_NAMES_ALWAYS_ON array, as createCanvas passes
			// it, set every one of its names. Any other call skips names in that array, so those
			// layers can't be switched off here. Names missing from the model are ignored.
			if (names == LAYER_NAMES_ALWAYS_ON || 
					!UtilFns.contains(LAYER_NAMES_ALWAYS_ON, layerName))
			{			
				l = wwd.getModel().getLayers().getLayerByName(layerName);
				
				if (l != null)
				{
					l.setEnabled(b);
				}
			}
		}	
	}
}

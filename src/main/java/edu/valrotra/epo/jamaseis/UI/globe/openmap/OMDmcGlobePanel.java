package edu.valrotra.epo.jamaseis.UI.globe.openmap;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.event.ProjectionListener;
import com.bbn.openmap.proj.Projection;

import edu.valrotra.epo.jamaseis.UI.dmcselectionview.querydialogs.DMCProgressDialog;
import edu.valrotra.epo.jamaseis.UI.globe.DmcGlobePanel;
import edu.valrotra.epo.jamaseis.UI.globe.GlobeStation;
import edu.valrotra.epo.jamaseis.UI.globe.StationSelectionHandler;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcCommunication;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSelectionModel;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSource;
import edu.valrotra.epo.jamaseis.dmcselectionview.DmcSourceDatabase;
import edu.valrotra.epo.jamaseis.dmcselectionview.PartialDmcSource;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Properties;

import javax.swing.JDialog;

/**
 * Global map panel designed to show DMC locations and allow the user to choose one.
 *
 */
public class OMDmcGlobePanel extends OMGlobePanel implements DmcGlobePanel, ProjectionListener, StationSelectionHandler {

	public static DmcGlobePanel createDmcGlobePanel(DmcSelectionModel model, DmcCommunication dmcCommunication, JDialog owner) {
		return new OMDmcGlobePanel(getProperties(), model, dmcCommunication, owner);
	}
	
	/** Communication used to look up the selected source */
	private DmcCommunication dmcCommunication;
	/** Dmc model used for displaying sources */
	private final DmcSelectionModel model;
	/** Reference to parent for use by parented dialogs */
	private final JDialog owner;
	/** Station currently selected by the user */
	private GlobeStation selectedStation;
	
	/**
	 * Observes the model, its source database and the options. It also handles station clicks and
	 * map movement through the calls below.
	 */
	protected OMDmcGlobePanel(Properties props, DmcSelectionModel model, DmcCommunication dmcCommunication, JDialog owner) {
		super(props);
		
		this.model = model;
		this.model.addObserver(this);
		this.model.getDatabase().addObserver(this);
		this.dmcCommunication = dmcCommunication;
		
		JamaseisOptions options = JamaseisOptions.getInstance();
		
		this.owner = owner;
		
		// listen for option changes, station selection and map movement
		options.addObserver(this);
		getStationLayer().setStationSelectionHandler(this);
		getMapBean().addProjectionListener(this);
	}

	@Override
	public void processSelection(GlobeStation station) {
		// Clicking the already selected station does nothing, so the source lookup dialogs are not
		// repeated, unless the model's selection was cleared since.
		if (selectedStation != station || model.getSelectedSource() == DmcSource.NONE) {
			selectedStation = station;
			getStationLayer().setSelected(station);
			
			// process the selection
			if (station instanceof DmcGlobeStation) {
				PartialDmcSource wanted = ((DmcGlobeStation)station).getSource();
				
				// Fetches the full source and its online state, using progress dialogs parented to
				// owner, before the model is told of the selection.
				DmcSource selected = DMCProgressDialog.getSource(wanted, dmcCommunication, owner);
				boolean isOnline = DMCProgressDialog.isOnline(selected, dmcCommunication, owner);
				model.setSelectedSource(selected, isOnline);
			}
		}
	}

	@Override
	public void projectionChanged(ProjectionEvent e) {

		// get the latitude and longitude from the map
		Projection projection = getMapBean().getProjection();
		// The visible corners become the database window. Upper left gives the max latitude and
		// min longitude; lower right gives the min latitude and max longitude.
		Point2D upperLeft = projection.getUpperLeft();
		Point2D lowerRight = projection.getLowerRight();
		
		double maxLat = upperLeft.getY();
		double minLon = upperLeft.getX();
		double minLat = lowerRight.getY();
		double maxLon = lowerRight.getX();
		
		model.getDatabase().setWindow(maxLat, minLon, minLat, maxLon);
	}
	
	/**
	 * Sets the DMC communication service.
	 */
	@Override
	public void setDmcCommunication(DmcCommunication dmcCommunication) {
		this.dmcCommunication = dmcCommunication;
	}
	
	@Override
	public void update(Observable o, Object arg) {
		
		// if the source database changed, update the stations
		if (o instanceof DmcSourceDatabase) {
			// Stations are rebuilt before the superclass handles options and event records.
			updateStations((DmcSourceDatabase)o);
		}
		
		super.update(o, arg);
	}
	
	/**
	 * Replaces every station with a new one per current source. Stations are added with select
	 * false so the map is not zoomed and recentred for each one. There is a single redraw at the
	 * end.
	 */
	private void updateStations(DmcSourceDatabase database) {
		this.removeAllStations();
		
		Iterable<PartialDmcSource> theList = database.getCurrentSources();
		for (PartialDmcSource source : theList) {
			DmcGlobeStation newStation = new DmcGlobeStation(source);
			addStation(newStation, false);
			
			if (selectedStation != null) {
				// The station objects are new each time, so the selection is carried over by
				// label. The same label means the same network, station and coordinates.
				if (selectedStation.getStationText().equals(newStation.getStationText())) {
					selectedStation = newStation;
					getStationLayer().setSelected(newStation);
				}
			}
		}
		
		redraw();
	}
}

/*
 * Displays the event model's records as a read-only table, one row of formatted text per record
 * built by makeARow, and keeps it in step with the model through Observer callbacks. Selecting a
 * row tells EventModel to make the record at that index current, so row order must match
 * eventModel.getRecords. Adding a record appends a row and selects it. Removing one rebuilds every
 * row and selects the first. A change reported by an observed record rebuilds the rows. Column
 * widths are sized from a fixed sample row rather than from model data.
 */
package edu.valrotra.epo.jamaseis.UI.eventview;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.JamaseisDecimalFormatter;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.DataRange;
import edu.valrotra.epo.jamaseis.datamanager.DataRangeUtils;
import edu.valrotra.epo.jamaseis.device.DeviceProperties;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.eventview.EventModel;
import edu.valrotra.epo.jamaseis.eventview.EventRecord;
import edu.valrotra.epo.jamaseis.eventview.IEventRecord;
import edu.valrotra.epo.jamaseis.filter.FilterDescriptor;
import edu.valrotra.epo.jamaseis.filter.FilterFactory;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * <code>TablePanel</code> is the Table portion of the Event View window.
 * The table contains all of the information regarding a particular Record.
 * <p>
 */
public final class TablePanel extends JPanel implements Observer {

	/**
	 * Table model over a list of string arrays, one per row, filled here from the records present
	 * at construction; TablePanel.update edits data directly.
	 */
	private final class EventTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private static final int TABLE_INITIAL_CAPACITY = 50;
		private final List<String[]> data = new ArrayList<String[]>(TABLE_INITIAL_CAPACITY);

		private EventTableModel() {
			for (final EventRecord currER : eventModel.getRecords()) {
				data.add(makeARow(currER));
			}
		}

		@Override
		public Class<?> getColumnClass(final int c) {
			return getValueAt(0, c).getClass();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(final int columnIndex) {
			return COLUMN_NAMES[columnIndex];
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public Object getValueAt(final int row, final int col) {
			return data.get(row)[col];
		}

		/**
		 * Cells are read-only, so editing never reaches setValueAt, which ignores its arguments.
		 */
		@Override
		public boolean isCellEditable(final int row, final int column) {
			return false;
		}

		@Override
		public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
			// do nothing
		}
	}

	/**
	 * Shown in the distance and magnitude columns when the record reports that value as not
	 * computed.
	 */
	public static final String NOT_COMPUTED_TEXT = "Not Computed";

	/**
	 * Each constant's ordinal is the column index makeARow fills for it, from STATION_ID at 0 to
	 * DEVICE_TYPE at 8.
	 */
	public enum COLUMN_NAME {
		STATION_ID, STATION_NAME, LOCATION, LAT_LON, DISTANCE, MAGNITUDE, FILTER, START_TIME, DEVICE_TYPE;

		public String getColumnName() {
			return COLUMN_NAMES[ordinal()];
		}
	}

	/**
	 * Localized headers looked up from the enum constants; getColumnName indexes this array by
	 * ordinal, so it is taken to be in enum order.
	 */
	private static final String[] COLUMN_NAMES = TextHandler.getInstance().get(COLUMN_NAME.values());;

	private static final int ROWHEIGHT = 50;
	private static final long serialVersionUID = 1L;
	private static final int TABLE_HEIGHT = 150;

	/**
	 * Builds a fixed sample record used only by the constructor to size columns, so the sample row
	 * does not depend on the model. The degree distance divides km by 111.195, the length in km of
	 * one degree of arc on a sphere of mean Earth radius. Here 80000 km becomes 719.4568...,
	 * formatted as 719.46.
	 */
	private static IEventRecord createEventRecord() {
		final IStaChaNetLoc scnl = new StaChaNetLoc("AU_PSAD3_00_BHZ");
		final String location = "Central Californ";
		final IDeviceProperties deviceProperties = new DeviceProperties(255, "12345678", 32767.0F, 0.025);
		final DataRange selectedDataRange = DataRangeUtils.createDataRange();
		return new IEventRecord() {

			@Override
			public double getDegreeDistance() {

				return getDistanceInKM() / 111.195;
			}

			@Override
			public IDeviceProperties getDeviceType() {

				return deviceProperties;
			}

			@Override
			public double getDistanceInKM() {

				return 80000;
			}

			@Override
			public FilterDescriptor getFilter() {

				return FilterFactory.makeBandPassFilter(1.0, 10.0);
			}

			@Override
			public float getLatitude() {

				return -88.888f;
			}

			@Override
			public String getLocation() {

				return location;
			}

			@Override
			public float getLongitude() {

				return -108.888f;
			}

			@Override
			public double getMagnitude() {

				return 8.888;
			}

			@Override
			public String getMagType() {

				return "Body Wave";
			}

			@Override
			public String getName() {

				return scnl.getUniqueId();
			}

			@Override
			public DataRange getSelectedDataRange() {

				return selectedDataRange;
			}

			@Override
			public String getStationCode() {

				return scnl.getStationCode();
			}

			@Override
			public String getUniqueId() {

				return scnl.getUniqueId();
			}

			@Override
			public boolean isDistanceComputed() {

				return true;
			}

			@Override
			public boolean isMagnitudeComputed() {

				return true;
			}
		};
	}

	/**
	 * Linear search by ordinal; any value outside 0 to 8, such as -1 or 9, throws
	 * IllegalArgumentException.
	 */
	public static COLUMN_NAME getColumnName(final int value) {
		for (final COLUMN_NAME columnName : COLUMN_NAME.values()) {
			if (columnName.ordinal() == value)
				return columnName;
		}
		throw new IllegalArgumentException("invalid value (" + value + ")");
	}

	public static String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	/**
	 * Formats one record into the nine column strings in COLUMN_NAME order. Numbers use a
	 * two-decimal format that rounds away from zero. A magnitude of 8.888 becomes "8.89 (Body
	 * Wave)", and 2.341 km would show as 2.35. Distance puts degrees and km on two lines, and an
	 * uncomputed distance or magnitude shows NOT_COMPUTED_TEXT.
	 */
	public static String[] makeARow(final IEventRecord currER) {
		final String[] columns = new String[COLUMN_NAMES.length];

		columns[0] = currER.getUniqueId();
		columns[1] = currER.getName();
		columns[2] = currER.getLocation();

		final NumberFormat twoDec = UtilFns.createNumberFormat("0.00", RoundingMode.UP);
		final String lat = JamaseisDecimalFormatter.formatLatitude(currER.getLatitude());
		final String lon = JamaseisDecimalFormatter.formatLongitude(currER.getLongitude());
		columns[3] = "(" + lat + ", " + lon + ")";
		if (currER.isDistanceComputed()) {
			final String kmText = twoDec.format(currER.getDistanceInKM());
			final String degText = twoDec.format(currER.getDegreeDistance());
			columns[4] = degText + "°\n" + kmText + " km";
		} else {
			columns[4] = NOT_COMPUTED_TEXT;
		}

		if (currER.isMagnitudeComputed()) {
			final String magText = twoDec.format(currER.getMagnitude());
			columns[5] = magText + " (" + currER.getMagType() + ")";
		} else {
			columns[5] = NOT_COMPUTED_TEXT;
		}
		columns[6] = currER.getFilter().toString();

		// The start column shows the first timestamp of the record's selected data range,
		// converted by JamaseisCalendar.computeDate and formatted as month/day/year hours:minutes.
		final DateFormat dateFormat = TimeUtilFns.createDateFormat("MM/dd/yyyy HH:mm");
		final DataRange selectedDataRange = currER.getSelectedDataRange();
		final long startTime = selectedDataRange.getFirstTimeStamp();
		final String start = dateFormat.format(JamaseisCalendar.computeDate(startTime));
		columns[7] = start;
		columns[8] = IDeviceProperties.getDeviceType(currER.getDeviceType()).getDisplayName();
		return columns;
	}

	private final EventModel eventModel;
	/**
	 * Record ID numbers in row order, appended on ADDED and rebuilt on REMOVED.
	 */
	private final ArrayList<Integer> theIDNums = new ArrayList<>();
	private final JTable theTable;;
	private final EventTableModel tableModel;

	private final JScrollPane scrollPanel;

	/**
	 * Constructor. Creates a table initialized with the information stored in
	 * <code>eModel</code>
	 * <p>
	 * 
	 * @param eModel
	 *            used to initialize the table.
	 */
	public TablePanel(final EventModel eModel) {

		// The observer is registered before eventModel is set; the table model must be built after
		// that assignment because its constructor reads eventModel.
		eModel.addObserver(this);

		eventModel = eModel;
		tableModel = new EventTableModel();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		theTable = new JTable(tableModel);
		theTable.setRowHeight(ROWHEIGHT);
		// So only one row can be selected at a time
		theTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Setup the listener for chosing a row
		final ListSelectionModel rowSelectionModel = theTable.getSelectionModel();
		// A selected row index is passed straight to the model as a record index, which holds
		// because rows are built in getRecords order and no row sorter is set.
		rowSelectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent event) {
				// Ignore extra messages.
				if (event.getValueIsAdjusting()) {
					return;
				}

				final ListSelectionModel listSelectionModel = (ListSelectionModel) event.getSource();

				if (!listSelectionModel.isSelectionEmpty()) {
					// Selected index is the change - if any - to the selection

					eventModel.setCurrRecord(listSelectionModel.getMinSelectionIndex());
				}
			}
		});

		// Appearance Features
		theTable.setGridColor(Color.LIGHT_GRAY);

		theTable.setShowVerticalLines(true);
		theTable.setShowHorizontalLines(true);

		theTable.setLayout(new GridLayout(1, 0));

		// Column widths are initialized from the sample record's row, with TABLE_HEIGHT passed as
		// the height.
		GuiUtilFns.initColumnSizes(theTable, makeARow(createEventRecord()), new Dimension(0, TABLE_HEIGHT));
		theTable.setFillsViewportHeight(true);
		theTable.getTableHeader().setReorderingAllowed(true);
		theTable.getTableHeader().setResizingAllowed(true);
		theTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// put the table inside a scrollpane and add to the panel
		scrollPanel = new JScrollPane(theTable);
		scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(scrollPanel);
	}

	/**
	 * Dispatches on the sender: an EventModel ADDED or REMOVED change, or a change in an observed
	 * EventRecord; any other EventModel change type only repaints.
	 */
	@Override
	public void update(final Observable o, final Object changeType) {

		if (o instanceof EventModel) {

			if (changeType.equals(EventModel.updateType.ADDED)) { // Add the new
																	// stuff to
																	// the
																	// table
				final EventRecord currER = eventModel.getCurrRecord();
				theIDNums.add(Integer.valueOf(currER.getIDNum()));
				tableModel.data.add(makeARow(currER));
				// Only records added after construction are observed, so only their changes
				// trigger the rebuild below.
				currER.addObserver(this);
				final int numRows = tableModel.getRowCount();
				theTable.getSelectionModel().setSelectionInterval(numRows - 1, numRows - 1);

				scrollPanel.updateUI();

			} else if (changeType.equals(EventModel.updateType.REMOVED)) {

				// A removal rebuilds both data and theIDNums from the model's list. It then
				// selects row 0 if any row remains, which makes the first record current through
				// the listener; an empty model leaves nothing selected.
				tableModel.data.clear();
				theIDNums.clear();
				for (final EventRecord currER : eventModel.getRecords()) {
					theIDNums.add(Integer.valueOf(currER.getIDNum()));
					tableModel.data.add(makeARow(currER));
				}
				tableModel.fireTableDataChanged();
				final ListSelectionModel rowSM = theTable.getSelectionModel();
				if (!tableModel.data.isEmpty()) {
					rowSM.setSelectionInterval(0, 0);
				}
			}
		}
		// A record changed: rebuild all rows
		else if (o instanceof EventRecord) {
			// Rows are rebuilt in model order so edited values appear.
			tableModel.data.clear();
			for (final EventRecord currER : eventModel.getRecords()) {
				tableModel.data.add(makeARow(currER));
			}

		}

		// Repaint runs for every notification, including ones not matched above.
		repaint();
	}
}

/*
 * Opens a SAC seismic data file, shows its header values in read-only text fields and lists every
 * sample in a table for which this object is itself the model. main reads the "-OLD" and "-TZ="
 * options and builds the viewer on the event dispatch thread. The Choose File button calls
 * handleFileChosen, which loads the file, caches startTime, delta and numSamples, and fills the
 * fields. It then fires a table change, after which the JTable pulls each cell through getValueAt.
 * The fields date and sb are reused for every date string, so formatting works only when all calls
 * stay on the event dispatch thread.
 */
package edu.valrotra.epo.jamaseis.sacfile;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.common.SacFileFilter;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.datamanager.FileNameGenerator;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * IMPLEMENTATION NOTE: This is much more like a TableModel than a JPanel.
 */
public final class SacViewer extends ComponentsPanel implements TableModel {

	/**
	 * Simple helper for managing columns.
	 */
	private static enum TABLE_COLUMN {
		/**
		 * Declaration order fixes the column order, because getValueAt and getColumnName index
		 * values() by column number; reordering these constants moves the table columns.
		 */
		INDEX, VALUE, TIME, DATE;

		/**
		 * The heading is looked up once per constant through TextHandler, with the constant's own
		 * name as the key.
		 */
		private final String name = TextHandler.getInstance().get(name(),
				true);

		/**
		 * A column index outside 0 to 3 throws ArrayIndexOutOfBoundsException from values().
		 */
		public static String getColumnName(int columnIndex) {
			return values()[columnIndex].getColumnName();
		}

		public static int getColumnCount() {
			return values().length;
		}

		public String getColumnName() {
			return name;
		}
	}

	/**
	 * Default width, in characters, of the header text fields; the file name and user fields ask
	 * for 68 and the start time and event name fields for 42.
	 */
	private static final int DEFAULT_NUM_CHARACTERS = 26;
	private static final int MAX_NUM_CHARACTERS = 42;
	private static final String MS_TEXT = " ms";
	/**
	 * Converts header values in seconds into milliseconds, both for delta and for the beginning
	 * and ending offsets.
	 */
	private static final long NUM_MILLISECONDS_IN_A_SECOND = 1000L;
	/**
	 * Matched against the upper-cased argument, so "-tz=" is accepted too.
	 */
	private static final String TZ_ARG = "-TZ=";
	private static final int WINDOWHEIGHT = 720;
	private static final int WINDOWWIDTH = 560;

	/**
	 * Sets the preferred size before the viewer is built, because the SacViewer constructor adds
	 * its panel to this frame and packs it.
	 */
	public static void main(String[] args) {
		JamaseisLog.configureLogger();

		final JFrame frame = new JFrame("SAC Viewer");
		frame.setPreferredSize(new Dimension(WINDOWWIDTH, WINDOWHEIGHT));
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				SacViewer sv = new SacViewer(frame);

				for (String arg : args) {
					// Option names are matched case-insensitively; the zone ID keeps its case.
					// TimeZone.getTimeZone falls back to GMT for IDs it does not recognise.
					String upperArg = arg.toUpperCase();
					if (upperArg.equals("-OLD")) {
						sv.oldFormat = true;
					} else if (upperArg.startsWith(TZ_ARG)) {
						String tzText = arg.substring(TZ_ARG.length());
						if (tzText.length() != 0 && !tzText.equalsIgnoreCase("DEFAULT")) {
							sv.setTimeZone(tzText);
						} else {
							sv.setTimeZone(TimeZone.getDefault());
						}
					}
				}

				// Closing the window ends the JVM; the Close button only hides and disposes the
				// frame.
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * One Date is reused for every date string: each caller sets its time, then calls getDateText,
	 * which reads it.
	 */
	private final Date date = new Date(0);
	/**
	 * Sample interval in milliseconds; it is the header value in seconds times 1000 and is set by
	 * handleFileChosen.
	 */
	private float delta;
	private final JTextComponent deltaComponent;
	private final DateFormat df = TimeUtilFns.createDateFormat("EEE yyyy MM dd HH:mm:ss.SSS");
	private final JTextComponent elevationComponent;
	private final JTextComponent endingComponent;
	private final JTextComponent eventNameComponent;
	private SacFile file;
	private final JFileChooser fileChooser;
	private final JTextComponent fileNameComponent;
	private final JTextComponent inclinationComponent;
	private final JTextComponent instrumentComponent;
	private final JScrollPane jScrollPane1;
	private final JTextComponent latitudeComponent;
	private final EventListenerList listenerList = new EventListenerList();
	private final JTextComponent locationCodeComponent;
	private final JTextComponent longitudeComponent;
	private final JTextComponent networkComponent;
	private final JTextComponent numPointsComponent;
	/**
	 * Stays 0 until a file loads, so the table starts with no rows.
	 */
	private int numSamples;
	private boolean oldFormat = false;
	private final JTable pointsTable;
	/**
	 * Cleared and refilled on each new-format getDateText call.
	 */
	private StringBuilder sb = new StringBuilder(28);
	/**
	 * Start of the recording in epoch milliseconds, since it is passed straight to Date.setTime;
	 * every row timestamp is an offset from it.
	 */
	private long startTime;
	private final JTextComponent startTimeComponent;
	private final JTextComponent stationCodeComponent;
	private final JTextComponent userComponent;

	/**
	 * Starts as the formatter's zone; setTimeZone then updates both fields together.
	 */
	private TimeZone tz = df.getTimeZone();
	private final JTextComponent maxValueComponent;
	private final JTextComponent minValueComponent;
	private final JTextComponent azimuthComponent;
	private final JTextComponent beginningComponent;
	private final JTextComponent channelComponent;
	private final JButton chooseFileButton;
	private final JButton closeButton;

	/**
	 * Creates new form SacViewer.
	 */
	public SacViewer(final JFrame frame) {
		super();
		this.setNumColumns(4);

		this.fileChooser = new JFileChooser(
				System.getProperty("user.home"));
		this.fileChooser.setFileFilter(GuiUtilFns.createFileFilter(new SacFileFilter()));
		this.fileChooser.setDialogTitle("Browse...");
		this.fileChooser.setApproveButtonText("OK");

		this.chooseFileButton = new JButton("Choose File");
		this.chooseFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String selectedFilePath = null;
				// Preselects whatever the file name field holds, which is "Not Loaded" before the
				// first load and a full path after one.
				SacViewer.this.fileChooser.setSelectedFile(new File(SacViewer.this.fileNameComponent.getText()));
				int response = SacViewer.this.fileChooser.showOpenDialog(frame);
				if (response == JFileChooser.APPROVE_OPTION) {
					File selectedFile = SacViewer.this.fileChooser.getSelectedFile();
					// Shows only the bare name at first; handleFileChosen overwrites it with the
					// full path.
					selectedFilePath = selectedFile.getName();
					SacViewer.this.fileNameComponent.setText(selectedFilePath);
					SacViewer.this.handleFileChosen();
				}
			}
		});

		this.closeButton = new JButton("Close");
		this.closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.setVisible(false);
				frame.dispose();
			}
		});

		JPanel topPanel = new JPanel();
		topPanel.add(this.chooseFileButton);
		topPanel.add(this.closeButton);
		this.add(topPanel);

		this.fileNameComponent = createTextComponent(68);
		this.add(createLabel("File", ":  "), this.fileNameComponent);

		/**
		 * Station Code
		 */
		this.stationCodeComponent = createTextComponent();

		/**
		 * Start Time
		 */
		this.startTimeComponent = createTextComponent(42);
		addLabeledComponents("Station Code", this.stationCodeComponent, "Start Time", this.startTimeComponent);

		/**
		 * Location Code
		 */
		this.locationCodeComponent = createTextComponent();

		/**
		 * Event Name
		 */
		this.eventNameComponent = createTextComponent(42);
		addLabeledComponents("Location Code", this.locationCodeComponent, "Event Name", this.eventNameComponent);

		/**
		 * Latitude
		 */
		this.latitudeComponent = createTextComponent();

		/**
		 * Num Points
		 */
		this.numPointsComponent = createTextComponent();
		addLabeledComponents("Latitude", this.latitudeComponent, "Num Points", this.numPointsComponent);

		/**
		 * Longitude
		 */
		this.longitudeComponent = createTextComponent();

		/**
		 * Delta
		 */
		this.deltaComponent = createTextComponent();
		addLabeledComponents("Longitude", this.longitudeComponent, "Delta", this.deltaComponent);

		/**
		 * Network
		 */
		this.networkComponent = createTextComponent();

		/**
		 * Elevation
		 */
		this.elevationComponent = createTextComponent();
		addLabeledComponents("Network", this.networkComponent, "Elevation", this.elevationComponent);

		/**
		 * Channel
		 */
		this.channelComponent = createTextComponent();

		/**
		 * Instrument
		 */
		this.instrumentComponent = createTextComponent();
		addLabeledComponents("Channel", this.channelComponent, "Instrument", this.instrumentComponent);

		/**
		 * Inclination
		 */
		this.inclinationComponent = createTextComponent();

		/**
		 * Azimuth
		 */
		this.azimuthComponent = createTextComponent();
		addLabeledComponents("Inclination", this.inclinationComponent, "Azimuth", this.azimuthComponent);

		/**
		 * Beginning
		 */
		this.beginningComponent = createTextComponent();

		/**
		 * Ending
		 */
		this.endingComponent = createTextComponent();
		addLabeledComponents("Beginning", this.beginningComponent, "Ending", this.endingComponent);

		/**
		 * Min Value
		 */
		this.minValueComponent = createTextComponent();

		/**
		 * Max Value
		 */
		this.maxValueComponent = createTextComponent();
		addLabeledComponents("Min Value", this.minValueComponent, "Max Value", this.maxValueComponent);

		/**
		 * User Storage
		 */
		this.userComponent = createTextComponent(68);
		this.add(createLabel("User Storage", ":  "), this.userComponent);

		/**
		 * Data Points
		 */
		this.pointsTable = new JTable(this);

		this.jScrollPane1 = new JScrollPane();
		this.jScrollPane1.setBorder(BorderFactory.createTitledBorder("The Data Points"));
		this.jScrollPane1.setVerifyInputWhenFocusTarget(false);
		this.jScrollPane1.setViewportView(this.pointsTable);

		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(this.getPanel(), BorderLayout.NORTH);
		panel1.add(this.jScrollPane1, BorderLayout.CENTER);

		// The viewer places itself in the caller's frame, so the frame must not already be packed
		// with other content.
		frame.add(panel1);
		frame.pack();
	}

	public void addTableModelListener(TableModelListener l) {
		this.listenerList.add(TableModelListener.class, l);
	}

	private JTextComponent createTextComponent() {
		return this.createTextComponent(DEFAULT_NUM_CHARACTERS);
	}

	/**
	 * Every header field starts as a read-only "Not Loaded" until a file is chosen.
	 */
	private JTextComponent createTextComponent(int numCharacters) {
		JTextField tf = new JTextField("Not Loaded");
		this.setNumCharacters(tf, numCharacters);
		tf.setEditable(false);
		return tf;
	}

	/**
	 * EventListenerList stores pairs of class and listener in a flat array, so the loop steps by
	 * two from the end; the listener added last is told first.
	 */
	private void fireTableChanged(TableModelEvent e) {
		Object[] listeners = this.listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	private void fireTableDataChanged() {
		// An event built with only a source means the whole table changed, so the JTable queries
		// getRowCount again.
		fireTableChanged(new TableModelEvent(this));
	}

	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getColumnCount() {
		return TABLE_COLUMN.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return TABLE_COLUMN.getColumnName(columnIndex);
	}

	/**
	 * Formats the shared date field, which the caller must set first. The old format uses
	 * Date.toString in the JVM default zone and ignores -TZ. The new format adds the zone
	 * abbreviation that applies at that instant, for example a summer or winter name in a zone
	 * with daylight time.
	 */
	private String getDateText() {
		if (this.oldFormat) {
			return this.date.toString();
		}

		this.sb.setLength(0);
		this.sb.append(this.df.format(this.date));
		this.sb.append(' ');
		if (this.tz != null) {
			this.sb.append(this.tz.getDisplayName(this.tz.inDaylightTime(this.date), TimeZone.SHORT, Locale.US));
		} else {
			this.sb.append("GMT");
		}

		return this.sb.toString();
	}

	public int getRowCount() {
		return this.numSamples;
	}

	/**
	 * In the new format, whole values drop the ".0", so 12.0f gives "12" and 12.5f gives "12.5".
	 * The int cast saturates, so 3e9f becomes 2147483647, fails the equality check and is printed
	 * as a float.
	 */
	private String getText(float fval) {
		if (this.oldFormat) {
			return Float.toString(fval);
		} else {
			int ival = (int) fval;
			if (fval == ival) {
				return this.getText(ival);
			} else {
				return Float.toString(fval);
			}
		}
	}

	private String getText(int ival) {
		return Integer.toString(ival);
	}

	private String getText(long lval) {
		return Long.toString(lval);
	}

	/**
	 * With delta 12.5 ms and index 3, the old format gives startTime + 3 * 12 = +36 ms, and the
	 * new one gives (long) 37.5 = +37 ms.
	 */
	private long getTimeStamp(int index) {
		if (this.oldFormat) {
			// Old format: delta is truncated to whole milliseconds before
			// multiplying.
			return this.startTime + (long) index * (long) this.delta;
		} else {
			return this.startTime + (long) (index * this.delta);
		}
	}

	/**
	 * INDEX shows the 0-based row number; rows run from 0 to numSamples - 1.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			TABLE_COLUMN tableColumn = TABLE_COLUMN.values()[columnIndex];
			switch (tableColumn) {
				case INDEX:
					return this.getText(rowIndex);

				case VALUE:
					// The getText overload is chosen by the type that getSample returns.
					return this.getText(this.file.getSample(rowIndex));

				case TIME:
					return this.getText(this.getTimeStamp(rowIndex));

				case DATE:
					// Sets the shared date to this row's instant, then getDateText formats it.
					this.date.setTime(this.getTimeStamp(rowIndex));
					return this.getDateText();
			}
		} catch (Exception e) {
			// Ignore exception - might be indexing into the table prior to
			// availability of data.
			return "";
		}

		return "";
	}

	/**
	 * startTime, delta and numSamples are set before fireTableDataChanged, so the table sees a
	 * consistent row count and timing when it repaints. If opening or reading throws IOException,
	 * the path field already shows the new path while the other fields keep their old text. The
	 * file field changes only when the file opens.
	 */
	private void handleFileChosen() {
		try {
			String selectedFilePath = this.fileChooser
					.getSelectedFile().getPath();
			this.fileNameComponent.setText(selectedFilePath);

			// Opened in read mode "r".
			this.file = SacFile.openExistingFile(new File(selectedFilePath), "r");
			this.startTime = this.file.getStartTime();
			float beginTime = this.file.getBeginning();
			float ending = this.file.getEnd();
			float deltaSec = this.file.getDelta();
			final String stationCode = this.file.getStationCode();
			// For example, a header delta of 0.01 s becomes about 10 ms.
			this.delta = deltaSec * NUM_MILLISECONDS_IN_A_SECOND;
			this.numSamples = this.file.getNumPoints();

			/**
			 * Station Code
			 */
			this.stationCodeComponent.setText(stationCode);

			/**
			 * Latitude
			 */
			this.latitudeComponent.setText(this.getText(this.file.getLatitude()));

			/**
			 * Longitude
			 */
			this.longitudeComponent.setText(this.getText(this.file.getLongitude()));

			/**
			 * Start Time
			 */
			this.date.setTime(this.startTime);
			// The field shows raw epoch milliseconds; the tooltip holds the readable date built
			// from the date set just above.
			this.startTimeComponent.setText(this.getText(this.startTime));

			// Convert to a text string and leave it with the text component for
			// later use.
			this.startTimeComponent.setToolTipText(this.getDateText());

			/**
			 * Location Code
			 */
			this.locationCodeComponent.setText(this.file.getLocationCode());

			/**
			 * Event Name
			 */
			this.eventNameComponent.setText(this.file.getEventName());

			/**
			 * Num Points
			 */
			this.numPointsComponent.setText(this.getText(this.file.getNumPoints()));

			/**
			 * Delta
			 */
			this.deltaComponent.setText(this.getText(this.delta) + MS_TEXT);
			// Samples per second is the reciprocal of the interval in seconds: 0.025 s gives "40
			// sps". A zero delta gives "Infinity sps".
			this.deltaComponent.setToolTipText(this.getText(1 / deltaSec) + " sps");

			/**
			 * Elevation
			 */
			this.elevationComponent.setText(this.getText(this.file.getElevation()));

			/**
			 * Network
			 */
			this.networkComponent.setText(this.file.getNetworkCode());

			/**
			 * Instrument
			 */
			this.instrumentComponent.setText(this.file.getInstrumentName());

			/**
			 * Channel
			 */
			this.channelComponent.setText(this.file.getChannelCode());

			/**
			 * Azimuth
			 */
			this.azimuthComponent.setText(this.getText(this.file.getAzimuth()));

			/**
			 * Inclination
			 */
			this.inclinationComponent.setText(this.getText(this.file.getInclination()));

			/**
			 * Beginning
			 */
			this.beginningComponent.setText(this.getText(beginTime));

			// Convert to a text string and leave it with the text component for
			// later use.
			this.date.setTime(this.startTime + (long) (beginTime * NUM_MILLISECONDS_IN_A_SECOND));
			// The beginning offset is in seconds from startTime; for example, B = 1.5 points 1500
			// ms after the start.
			this.beginningComponent.setToolTipText(this.getDateText());

			/**
			 * Ending
			 */
			this.endingComponent.setText(this.getText(ending));

			// Convert to a text string and leave it with the text component for
			// later use.
			this.date.setTime(this.startTime + (long) (ending * NUM_MILLISECONDS_IN_A_SECOND));
			this.endingComponent.setToolTipText(this.getDateText());

			/**
			 * Min Value and Max Value
			 */
			int minValueIndex = -1;
			int maxValueIndex = -1;
			int minValue = Integer.MAX_VALUE;
			int maxValue = Integer.MIN_VALUE;

			for (int numPoints = this.file.getNumPoints(), index = 0; index < numPoints; index++) {
				int sample = (int) this.file.getSample(index);

				if (sample < minValue) {
					minValue = sample;
					minValueIndex = index;
				}

				if (sample > maxValue) {
					maxValue = sample;
					maxValueIndex = index;
				}
			}

			this.minValueComponent.setText(Integer.toString(minValue));
			this.minValueComponent.setToolTipText("Index " + Integer.toString(minValueIndex));

			this.maxValueComponent.setText(Integer.toString(maxValue));
			this.maxValueComponent.setToolTipText("Index " + Integer.toString(maxValueIndex));

			/**
			 * User Storage
			 */
			this.userComponent.setText(this.file.getUser());

			int hour = JamaseisCalendar.computeHour(this.startTime);
			String filename = FileNameGenerator.getSacDirectory(this.startTime, stationCode)
					+ hour + ".sac";
			System.out.println(filename);

			/**
			 * Data Points
			 */
			this.fireTableDataChanged();
			// Deferred so column sizing and the scroll to row 0 run after the JTable has handled
			// the model change and knows the new row count.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					GuiUtilFns.initColumnSizes(SacViewer.this.pointsTable);
					GuiUtilFns.ensureRowVisible(SacViewer.this.pointsTable, 0);
				}
			});
		} catch (IOException ex) {
			// A null parent centres the error dialog on the screen rather than on the frame.
			DialogUtils.showMessageDialog(
					null, "An error occured while reading file.", ex);
		}
	}

	/**
	 * Every cell is read-only, which matches the setValueAt below that does nothing.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void removeTableModelListener(TableModelListener l) {
		this.listenerList.remove(TableModelListener.class, l);
	}

	private void setTimeZone(String tzText) {
		this.setTimeZone(TimeZone.getTimeZone(tzText));
	}

	/**
	 * df formats the date text, while tz supplies the zone abbreviation appended after it; the two
	 * must stay in step.
	 */
	private void setTimeZone(TimeZone tz) {
		this.df.setTimeZone(tz);
		this.tz = tz;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Intentionally ignored - table is NOT editable.
	}
}

package edu.valrotra.epo.jamaseis.UI.device;

import com.fendalia.slinkutil.SampleRateInfo;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.DataViewer;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.SwingWorkerDialog;
import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedJTextField;
import edu.valrotra.epo.jamaseis.common.BasicFileFilter;
import edu.valrotra.epo.jamaseis.common.EscapeType;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.Baudrate;
import edu.valrotra.epo.jamaseis.device.Databits;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.DeviceUtils;
import edu.valrotra.epo.jamaseis.device.Flowcontrol;
import edu.valrotra.epo.jamaseis.device.IDeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.Parity;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesUtils;
import edu.valrotra.epo.jamaseis.device.SerialReader;
import edu.valrotra.epo.jamaseis.device.SerialReaderFactory;
import edu.valrotra.epo.jamaseis.device.SerialReaderImp;
import edu.valrotra.epo.jamaseis.device.SerialUtilFns;
import edu.valrotra.epo.jamaseis.device.Stopbits;
import edu.valrotra.epo.jamaseis.device.TranslatorAlgorithm;
import edu.valrotra.epo.jamaseis.dialog.DialogInfo;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;
import edu.valrotra.epo.jamaseis.textvalidator.TextBasicValidator;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.Logger;

/**
 * Lets the user enter, test, load and save the characteristics of a supported device.
 */
public final class DeviceCreator implements ActionListener, DocumentListener, IDeviceProperties, ISerialProperties, TextConstants {
	/**
	 * Generic test type
	 */
	public static enum TestType {
		/** Tests if there is a valid connection */
		CONNECTION,
		/** Presents the raw device output */
		RAWDATA	
	}

	private static final int DEFAULT_COLUMNS = 45;
	private static final ComponentsPanel.ConstraintValue DEFAULT_CONSTRAINT_VALUE = ComponentsPanel.ConstraintValue.FILL_HORIZONTAL;
	private static final int DEFAULT_DATA_THRESHOLD = 1;
	/**
	 * Short.MAX_VALUE widened to float, giving 32767.0.
	 */
	private static final float DEFAULT_MAX_VALUE  = Short.MAX_VALUE;
	private static final double DEFAULT_SAMPLE_INTERVAL = 0.1;	// 10 samples/sec
	private static final String DEFAULT_SEP_TEXT = ":";
	private static final int DEFAULT_TEST_DURATION = 10; // seconds
	private static final int DEFAULT_ZERO_VALUE = 0;
	private static final String ESCAPE_ACTION = "ESCAPE";
	private static final String FAILURE_MESSAGE = "Failure!";
	private static final String LOAD_ACTION = "LOAD";
	private static final Logger logger = JamaseisLog.getLogger(DeviceCreator.class);
	private static final int MILLIS_PER_SEC = 1000;
	private static final String QUIT_ACTION = "QUIT";
	private static final String SAVE_ACTION = "SAVE";
	private static final String TEST_ACTION = "TEST";

	/**
	 * Creates and displays the object.
	 * 
	 * @param args command line arguments (-h lists available parameters)
	 */
	public static void main(String[] args) {
		JamaseisLog.configureLogger();
		
		final JFrame frame = new JFrame();
		final DeviceCreator dc = new DeviceCreator(frame);
		frame.getContentPane().add(dc.getPanel());
		frame.setTitle(getText("DEVICE_CREATOR"));
		
		try {
			String s;
			int i = 0;
			// Each option consumes the following argument through ++i, and a missing value throws,
			// which the catch below reports before printing help. Options apply in order, so a
			// later option or -inputfile overrides earlier settings.
			for (; i < args.length; ++i) {
				s = args[i].toLowerCase();
				
				if ((s.equals("-h"))) {
					printyHelp();
					return;
				}
				if ((s.equals("-name"))) {
					dc.nameField.setText(args[++i]);
				} else if ((s.equals("-baud"))) {
					dc.baudRateComboBox.setSelectedItem(Baudrate.parse(args[++i]));
				} else if ((s.equals("-threshold"))) {
					dc.dataThresholdField.setText(args[++i]);
				} else if ((s.equals("-databits"))) {
					dc.dataBitsComboBox.setSelectedItem(Databits.parse(args[++i]));
				} else if ((s.equals("-parity"))) {
					dc.parityComboBox.setSelectedItem(Parity.parse(args[++i]));
				} else if ((s.equals("-dtr"))) {
					dc.dtrComboBox.setSelected(UtilFns.isTrue(args[++i]));
				} else if ((s.equals("-start"))) {
					dc.setStartupString(args[++i], null);
				} else if ((s.equals("-shut"))) {
					dc.setShutdownString(args[++i], null);
				} else if ((s.equals("-zero"))) {
					dc.zeroValueField.setText(args[++i]);
				} else if ((s.equals("-max"))) {
					dc.maxValueField.setText(args[++i]);
				} else if ((s.equals("-interval"))) {
					dc.sampleIntervalField.setText(args[++i]);
				} else if ((s.equals("-translate"))) {
					dc.translateComboBox.setSelectedItem(TranslatorAlgorithm.valueOf(args[++i]));
				} else if ((s.equals("-port"))) {
					dc.commportComboBox.setSelectedItem(args[++i]);
				} else if ((s.equals("-duration"))) {
					dc.testDurationText.setText(args[++i]);
				} else if ((s.equals("-stopbit"))) {
					dc.stopBitComboBox.setSelectedItem(Stopbits.parse(args[++i]));
				} else if ((s.equals("-flowcontrol"))) {
					dc.flowControlComboBox.setSelectedItem(Flowcontrol.parse(args[++i]));
				} else if ((s.equals("-escape"))) {
					dc.escapeTypeComboBox.setSelectedItem(EscapeType.valueOf(args[++i]));
				} else if ((s.equals("-inputfile"))) {
					final File file = new File(args[++i]);
					// A read failure is reported, but parsing continues with the remaining
					// options.
					s = dc.readDeviceFile(file);
					if (s != null) {
						System.err.println("Could not read input file (" + file + "): " + s);
					}
				} else { // unknown option, print help and quit
					System.err.println("invalid option: " + s);
					printyHelp();
					return;
				}
			} // end for
		} catch (Exception ex) {
			System.err.println("Error: " + ex.getMessage());
			printyHelp();
			return;
		}
		
		// Reached only once all options were applied; help or a parse error returns before the
		// frame is shown.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		GuiUtilFns.show(frame, null);
	}
	
	/**
	 * Displays the command line options
	 */
	public static void printyHelp() {
		System.out.println(
				DeviceCreator.class.getName() + " [-inputfile file.dat]\n" +
				"[-h] [-name T] [-baud N] [-threshold N] [-databits N] [-parity N] [-dtr Y] [-start T] [-shut T]\n" +
				"[-zero N] [-max F] [-interval N] [-translate T] [-port T] [-duration N] [-stopbit T] [-flowcontrol T]\n" +
				"[-escape ["+ UtilFns.toString(EscapeType.values()).replaceAll(",", "|") + "]]\n\n" +
				"Where:\n" +
				"-h displays help\n" +
				"F is a float\n" +
				"N is an integer\n" +
				"T is text\n" +
				"Y is y for yes or n for no\n");
	}

	/**
	 * Creates an empty text field
	 * 
	 * @return the created text field
	 */
	private static JTextField createTextField() {
		return createTextField((String)null);
	}
	
	/**
	 * Creates a text field
	 * 
	 * @param value initial value shown
	 * @return the created text field
	 */
	private static JTextField createTextField(double value) {
		return createTextField(UtilFns.toString(value));
	}
	
	/**
	 * Creates a text field
	 * 
	 * @param value initial value shown
	 * @return the created text field
	 */
	private static JTextField createTextField(int value) {
		return createTextField(Integer.toString(value));
	}
	
	/**
	 * Creates a text field
	 * 
	 * @param text initial text shown
	 * @return the created text field
	 */
	private static JTextField createTextField(String text) {
		return createTextField(text, DEFAULT_COLUMNS);
	}
	
	/**
	 * Creates a text field
	 * 
	 * @param text initial text
	 * @param columns columns to display
	 * @return the created text field
	 */
	private static JTextField createTextField(String text, int columns) {
		return new JTextField(text, columns);
	}
	
	/**
	 * Returns the localized text.
	 * 
	 * @param key text key
	 * @return localized text
	 */
	private static String getText(String key) {
		return TextHandler.getInstance().get(key, true);
	}

	/**
	 * Executes the connection test based on the test type.
	 * 
	 * @param serialReader source of the serial data
	 * @param testType type of test to execute
	 * @param testDurationMS test duration in milliseconds
	 * @return dialog containing the test information
	 */
	private static DialogInfo runTest(SerialReader serialReader, TestType testType, long testDurationMS) {
		// Choose the correct test.
		final DialogInfo dialogInfo;

		switch (testType) {
		case RAWDATA:
			dialogInfo = testRawdata(serialReader, testDurationMS);
			break;
		default: // CONNECTION
			dialogInfo = testConnection(serialReader, testDurationMS);
		}

		return dialogInfo;
	}

	/**
	 * Sets button action components
	 * 
	 * @param button button to modify
	 * @param actionCommand action command
	 * @param actionListener listener for the action events
	 */
	private static void setAction(AbstractButton button, String actionCommand, ActionListener actionListener) {
		button.setActionCommand(actionCommand);
		button.addActionListener(actionListener);
	}

	/**
	 * Sets combo box action components
	 * 
	 * @param cb combo box to modify
	 * @param actionCommand action command
	 * @param actionListener listener for the action events
	 */
	@SuppressWarnings("rawtypes")
	private static void setAction(JComboBox cb, String actionCommand, ActionListener actionListener) {
		cb.setActionCommand(actionCommand);
		cb.addActionListener(actionListener);
	}

	/**
	 * Tests if there is a valid connection.
	 * 
	 * @param serialReader device to test
	 * @param testDurationMS test duration in milliseconds
	 * @return dialog containing the test information
	 */
	private static DialogInfo testConnection(SerialReader serialReader, long testDurationMS) {
		final long initialTime = System.currentTimeMillis();

		if (!serialReader.start()) {
			return new DialogInfo("Could not start serial reader", FAILURE_MESSAGE, JOptionPane.WARNING_MESSAGE);
		}
		final int channelIndex = 0; // for single channel support
		// Stays 0 unless the second wait ran, so a zero end time marks a test that did not
		// terminate normally.
		long endTime = 0;
		long startTime = 0;

		if (!serialReader.isDone()) {
			// Wait until the test completes
			long time = initialTime + testDurationMS;

			// The first wait runs until the nominal end of the test. If it completes and the
			// reader reports when data started, a second wait runs a full duration from that
			// start, so port start-up delay is left out of the measured window. Example: a 10000
			// ms test whose reader starts 1500 ms late ends 11500 ms after the initial time.
			if (UtilFns.waitUntil(time) > 0 && (startTime = serialReader.getStartTime()) > 0) {
				time = startTime + testDurationMS;
				endTime = UtilFns.waitUntil(time);
			}
		}
		
		serialReader.cancel(true);

		if (endTime > 0) {
			// Normal termination
			System.out.println("test completed (start=" + Instant.ofEpochMilli(startTime) + ", end=" + Instant.ofEpochMilli(endTime) + ")");
		}

		// Read the data
		final StringBuilder message = new StringBuilder(128);
		long timeout = 0;
		int numSamples = 0;
		
		try {
			// A zero timeout counts only the samples already queued when the reader was cancelled;
			// counting stops at the first null.
			while (serialReader.getNextSample(timeout, channelIndex) != null) {
				++numSamples;
			}
		} catch (InterruptedException ex) {
			message.append("Test Interrupted\n");
		}
		
		final double numSeconds;
		
		// With a known start time the measured window is reported; otherwise the nominal duration
		// is.
		if (startTime != 0) {
			numSeconds = (endTime - startTime) / 1000d;
		} else {
			numSeconds = testDurationMS / 1000d;
		}

		// Display the test results
		message.append("In ");
		message.append(numSeconds);
		message.append(" seconds");
		message.append(", ");

		final String title;
		final int messageType;
		
		if (numSamples != 0) {
			final double sampleRate = SampleRateInfo.getSampleRate(startTime, endTime, numSamples);
			// The reciprocal of the rate, in seconds per sample; a rate of 10.0 gives 0.1.
			final double interval = Math.pow(sampleRate, -1);
			message.append(numSamples);
			message.append(" samples were collected");
			message.append(".\nThe average interval was ");
			message.append(interval);
			message.append("\nThe sample rate is ");
			message.append(toString(sampleRate));
			title = "Success!";
			messageType = JOptionPane.INFORMATION_MESSAGE;
		} else {
			message.append("no data was collected.");
			title = FAILURE_MESSAGE;
			messageType = JOptionPane.ERROR_MESSAGE;
		}
		
		// The retry hint is added only to failure dialogs.
		if (messageType != JOptionPane.INFORMATION_MESSAGE) {
			message.append("\nCheck your settings and try again.");
		}
	
		final String messageText = message.toString();
		return new DialogInfo(messageText, title, messageType);
	}
	
	/**
	 * Presents the raw device output.
	 * 
	 * @param serialReader device to test
	 * @param testDurationMS test duration in milliseconds
	 * @return dialog containing the test information
	 */
	private static DialogInfo testRawdata(SerialReader serialReader, long testDurationMS) {
		int messageType = JOptionPane.ERROR_MESSAGE;
		String title = FAILURE_MESSAGE;

		final DataViewer dataViewer = new DataViewer();

		// Create the input stream
		SerialReaderImp serialReaderImp;
		InputStream in;
		ISerialProperties serialProps;

		// Each condition depends on the one before it: the cast, then the properties, then init
		// with them, then the base stream. The test runs only if all of them hold and the reader
		// is not already done.
		if (serialReader instanceof SerialReaderImp
				&& (serialProps = (serialReaderImp = (SerialReaderImp) serialReader).getSerialProperties()) != null
				&& serialReaderImp.init(serialProps, false)
				&& (in = serialReaderImp.getBaseInputStream()) != null && !serialReader.isDone()) {
			// When the startup string holds a start command, bytes already waiting on the port are
			// discarded before timing begins, so the viewer shows only output produced during the
			// test.
			final boolean clearFlag = SerialUtilFns.indexOfStartCommand(serialProps.getStartupString()) != -1;

			try {
				if (clearFlag) {
					UtilFns.clear(in);
				}

				long endTime;
				long sleep;
				long time;
				long startTime;
				serialReaderImp.setStartTime(startTime = System.currentTimeMillis());
				time = startTime + testDurationMS;

				// The end time is refreshed on every pass, so after the loop it holds the time of
				// the last check rather than the nominal end.
				while ((sleep = time - (endTime = System.currentTimeMillis())) > 0
						&& !Thread.currentThread().isInterrupted() && !serialReader.isDone()) {

					if (in.available() == 0) {
						// Sleeps at most 100 ms while idle so the remaining time, interruption and
						// the done flag are rechecked often; the last sleep is cut to the time
						// left.
						sleep = Math.min(100, sleep);
						Thread.sleep(sleep);
					} else {
						int value;

						// A return of -1 means the stream ended; the bytes read so far are still
						// shown.
						if ((value = in.read()) == -1) {
							break;
						}

						dataViewer.add((byte) value);
					}
				}

				dataViewer.update(startTime, endTime, testDurationMS, serialProps);

				// The test counts as a success only if at least one byte reached the viewer.
				if (!dataViewer.isEmpty()) {
					title = "Success!";
					messageType = JOptionPane.INFORMATION_MESSAGE;
				}
			} catch (IOException ex) {
				dataViewer.setText(ex.toString());
			} catch (InterruptedException e) {
			} finally {
				// Runs after any outcome once init succeeded, including interruption, which leaves
				// the failure title in place.
				serialReaderImp.shutdown(serialProps);
			}
		} else {
			dataViewer.setText("initialization error");
		}

		return new DialogInfo(dataViewer.getComponent(), title, messageType);
	}

	/**
	 * Returns the number formatted for output
	 * 
	 * @param f float number
	 * @return the float as a formatted string
	 */
	private static String toString(double f) {
		// One decimal place; a rate of 9.96 prints as "10.0".
		return String.format("%.1f", f);
	}

	/**
	 * Visual components
	 */
	private final JComboBox<Baudrate> baudRateComboBox;
	private final JComboBox<String> commportComboBox;
	private final ComponentsPanel cp;
	private final JComboBox<Databits> dataBitsComboBox;
	private final JTextField dataThresholdField;
	private final JCheckBox dtrComboBox;
	private final JComboBox<EscapeType> escapeTypeComboBox;
	/** File chooser to use to pick a device file to load */
	private JFileChooser fileChooser;
	private final JComboBox<Flowcontrol> flowControlComboBox;
	private final JTextField keyField;
	private final JButton loadButton;
	private final JTextField maxValueField;
	private final JTextField nameField;
	private final Window owner;
	private final JComboBox<Parity> parityComboBox;
	private final JTextField sampleIntervalField;
	private final JButton saveButton;
	private final JTextField shutdownStringField;
	private final JTextField startupStringField;
	private final JComboBox<Stopbits> stopBitComboBox;
	private final JButton testButton;
	private final String testButtonNormalText;
	private final String testButtonTestText;
	private final JTextField testDurationText;
	private final JComboBox<TestType> testTypeComboBox;
	private final JComboBox<TranslatorAlgorithm> translateComboBox;
	private final JTextField zeroValueField;

	/**
	 * Creates an object
	 * 
	 * @param owner
	 *            The owner window.
	 */
	private DeviceCreator(Window owner) {
		logger.info(UtilFns.getSystemInfo());
		
		this.owner = owner;
		
		this.cp = new ComponentsPanel();
		cp.addItemsPanel().setBorder(BorderFactory.createTitledBorder(getText("DEVICE_CHARACTERISTICS")));

		// name
		TextBasicValidator tv = new TextBasicValidator();
		this.nameField = new ValidatedJTextField(tv);
		add("NAME", nameField);

		// speed
		this.baudRateComboBox = new JComboBox<>(Baudrate.values());
		baudRateComboBox.setSelectedItem(Baudrate.getDefault());
		add("BAUD_RATE", baudRateComboBox);
		
		// data threshold
		dataThresholdField = createTextField(DEFAULT_DATA_THRESHOLD);
		add("DATA_THRESHOLD", dataThresholdField);
		
		// data bits
		dataBitsComboBox = new JComboBox<>(Databits.values());
		dataBitsComboBox.setSelectedItem(Databits.getDefault());
		add("DATA_BITS", dataBitsComboBox);

		// parity
		parityComboBox = new JComboBox<>(Parity.values());
		parityComboBox.setSelectedItem(Parity.getDefault());
		add("PARITY", parityComboBox);

		// stop bits
		stopBitComboBox = new JComboBox<>(Stopbits.values());
		stopBitComboBox.setSelectedItem(Stopbits.getDefault());
		add("STOP_BIT", stopBitComboBox);

		// flow control
		flowControlComboBox = new JComboBox<>(Flowcontrol.values());
		flowControlComboBox.setSelectedItem(Flowcontrol.getDefault());
		add("FLOW_CONTROL", flowControlComboBox);

		// DTR
		dtrComboBox = new JCheckBox();
		add("DATA_TERMINAL_READY", dtrComboBox, DEFAULT_SEP_TEXT, null);

		// startup command
		startupStringField = createTextField();
		add("STARTUP_STRING", startupStringField);

		// shutdown
		shutdownStringField = createTextField();
		add("SHUTDOWN_STRING", shutdownStringField);
		
		// zero value
		zeroValueField = createTextField(DEFAULT_ZERO_VALUE);
		add("ZERO_VALUE", zeroValueField);

		// max value
		maxValueField = createTextField(DEFAULT_MAX_VALUE);
		add("MAX_VALUE", maxValueField);

		// sample interval
		sampleIntervalField = createTextField(DEFAULT_SAMPLE_INTERVAL);
		add("SAMPLE_INTERVAL", sampleIntervalField);

		translateComboBox = new JComboBox<>(TranslatorAlgorithm.values());
		add("TRANSLATE", translateComboBox);
		
		// key
		keyField = createTextField(determineKey());
		// Defaults to one above the largest existing key, so a new device does not collide with a
		// supported one.
		add("KEY", keyField, " (do not change unless required):", DEFAULT_CONSTRAINT_VALUE);
		
		// - test connection
		
		cp.addItemsPanel().setBorder(BorderFactory.createTitledBorder(getText("TEST_DEVICE_CONNECTION")));
		
		commportComboBox = new JComboBox<>();
		
		// Add each string to the comm port combo box
		for (String serialPort : DeviceManager.getInstance().getSerialPorts()) {
			commportComboBox.addItem(serialPort);
		}
		
		add("COM_PORT", commportComboBox);

		testButtonNormalText = getText("TEST_CONNECTION");
		testButtonTestText = getText("TESTING") + "...";
		testButton = new JButton(testButtonNormalText);
		testDurationText = createTextField(DEFAULT_TEST_DURATION);
		add("Test Duration (seconds)", testDurationText);

		testTypeComboBox = new JComboBox<>(TestType.values());
		add(getText("TEST_TYPE"), testTypeComboBox);
		escapeTypeComboBox = new JComboBox<>(EscapeType.values());
		escapeTypeComboBox.setSelectedItem(EscapeType.DEFAULT);
		add("ESCAPE_TYPE", escapeTypeComboBox);
		cp.add(testButton);

		// - save the device
		
		cp.addItemsPanel(new JPanel()); // space
		loadButton = new JButton(getText("LOAD"));
		cp.add(loadButton);
		saveButton = new JButton(getText("SAVE"));
		cp.add(saveButton);
		JButton quitButton = new JButton(getText("EXIT_PROGRAM"));
		cp.add(quitButton);

		// Needs both buttons and the port box to exist. The name is still empty here, so Save and
		// Test start disabled.
		enableButtons();

		// Listeners are attached after the initial selections are made, so building the form fires
		// no escape conversion or other action.
		setAction(escapeTypeComboBox, ESCAPE_ACTION, this);
		setAction(loadButton, LOAD_ACTION, this);
		setAction(quitButton, QUIT_ACTION, this);
		setAction(saveButton, SAVE_ACTION, this);
		setAction(testButton, TEST_ACTION, this);

		// Keeps button state in step with the name, whether it is typed or set from code by main
		// or file loading.
		nameField.getDocument().addDocumentListener(this);

		ContainerwideListener.create(owner, quitButton, saveButton);
	}
	
	/**
	 * Handles the action events.
	 * 
	 * @param e event causing the action
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case ESCAPE_ACTION:
			// Each string is unescaped from its field and escaped again with the newly selected
			// type. The characters stay the same; only how they are written in the field changes.
			EscapeType escapeType = escapeTypeComboBox.getItemAt(escapeTypeComboBox.getSelectedIndex());
			String s = getStartupString();
			setStartupString(s, escapeType);
			s = getShutdownString();
			setShutdownString(s, escapeType);
			break;
		case QUIT_ACTION:
			owner.dispose();
			break;
		case SAVE_ACTION:
			handleSave();
			break;
		case TEST_ACTION:
			performTest(commportComboBox.getItemAt(commportComboBox.getSelectedIndex()));
			break;
		case LOAD_ACTION:
			handleLoad();
			break;
		default:
			logger.info("ActionListener({})", e);
			break;
		} // end switch
	}
	
	// Only used internally 
	// --
	
	/**
	 * Adds the component representing the key and value to the components
	 * collection.
	 * 
	 * @param key key
	 * @param comp value
	 */
	private final void add(String key, Component comp) {
		add(key, comp, DEFAULT_SEP_TEXT, DEFAULT_CONSTRAINT_VALUE);
	}

	/**
	 * Adds the component representing the key and value to the components
	 * collection.
	 * 
	 * @param key key
	 * @param comp value
	 * @param sepText separator text
	 * @param constraintValue used to display the component in the panel
	 */
	private final void add(String key, Component comp, String sepText, ComponentsPanel.ConstraintValue constraintValue) {
		cp.add(ComponentsPanel.createLabel(getText(key) + sepText), comp, constraintValue);
	}

	/**
	 * Updates the buttons on document changes
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		enableButtons();
	}

	/**
	 * Returns the serial properties created from the form
	 * 
	 * @return the serial properties
	 */
	private ISerialProperties createSerialProperties() {
		final int key = getKey();
		final String name = getName();
		final int baudRate = getBaudRate();
		final int dataThreshold = getDataThreshold();
		final int dataBits = getDataBits();
		final int stopBit = getStopBit();
		final int parity = getParity();
		final int flowControl = getFlowControl();
		final boolean dtr = getDTR();
		final int zeroValue = getZeroValue();
		final String startupString = getStartupString();
		final String shutdownString = getShutdownString();
		final TranslatorAlgorithm translateAlg = getTranslate();
		final ISerialProperties serialProperties = SerialPropertiesUtils.createSerialProperties(key, name, baudRate, dataThreshold, dataBits, stopBit, parity,
				flowControl, dtr, zeroValue, startupString, shutdownString, translateAlg, 0);
		return serialProperties;
	}

	/**
	 * Returns one more than the largest key of the supported devices.
	 * 
	 * @return an unused key
	 */
	private int determineKey() {
		final IDeviceManager deviceManager = DeviceManager.getInstance();
		int currMax = 0;
		
		for (IDeviceProperties props : deviceManager.getSupportedDevices(true)) {
			if (props.getKey() > currMax) {
				currMax = props.getKey();
			}
		}
		
		// Starts from 0, so with no supported devices the key is 1; otherwise it is one above the
		// largest existing key.
		return currMax + 1;
	}

	private void enableButtons() {
		// Save requires a name; Test also requires a selected comm port.
		final boolean b = !nameField.getText().isEmpty();
		
		saveButton.setEnabled(b);
		testButton.setEnabled(b && commportComboBox.getSelectedItem() != null);
	}

	/**
	 * Returns the serial baud rate.
	 * 
	 * @return the baud rate
	 */
	@Override
	public int getBaudRate() {
		return baudRateComboBox.getItemAt(baudRateComboBox.getSelectedIndex()).getValue();
	}

	/**
	 * Returns the number of data bits.
	 * 
	 * @return the number of data bits
	 */
	@Override
	public int getDataBits() {
		return dataBitsComboBox.getItemAt(dataBitsComboBox.getSelectedIndex()).getValue();
	}

	// this gives us a way to tell how many bytes have to be waiting before a
	// read will be performed on the serial port

	@Override
	public int getDataThreshold() {
		// Throws NumberFormatException for non-integer text; verifyFields relies on this to report
		// the field.
		return Integer.parseInt(dataThresholdField.getText());
	}
	
	/**
	 * Returns the directory the device file is saved in.
	 * 
	 * @return the user's home directory
	 */
	private File getDirectory() {
		return new File(System.getProperty("user.home"));
	}

	/**
	 * @return the full name
	 */
	@Override
	public String getDisplayName() {
		return getFullName();
	}
	
	@Override
	public boolean getDTR() {
		return dtrComboBox.isSelected();
	}

	/**
	 * Returns the flow control.
	 * 
	 * @see Flowcontrol
	 * 
	 * @return a flow control
	 */
	@Override
	public int getFlowControl() {
		return flowControlComboBox.getItemAt(flowControlComboBox.getSelectedIndex()).getValue();
	}

	@Override
	public String getFullName() {
		return nameField.getText();
	}

	/**
	 * Returns a unique identifier.
	 * 
	 * @return a unique identifier
	 */
	@Override
	public int getKey() {
		int key;
		
		try {
			key = Integer.parseInt(keyField.getText());
		} catch (Exception ex) {
			key = -1;
		}
		
		// Text that is not an integer, or is negative, is replaced by a freshly determined key
		// that is also written back into the field, so reading the key can change the form.
		if (key < 0) {
			key = determineKey();
			keyField.setText(Integer.toString(key));
		}
		
		return key;
	}

	/**
	 * Returns the maximum possible value.
	 * 
	 * @return the maximum possible value
	 */
	@Override
	public float getMaxValue() {
		return UtilFns.parseNumber(maxValueField.getText()).floatValue();
	}

	/**
	 * @return the full name of this field
	 */
	@Override
	public String getName() {
		// Name, full name and display name all read the same field.
		return getFullName();
	}

	@Override
	public int getNumChannels() {
		return 0;
	}

	/**
	 * Returns the panel containing the components.
	 * 
	 * @return the panel
	 */
	public JPanel getPanel() {
		return cp.getPanel();
	}

	/**
	 * Returns the parity index.
	 * 
	 * @see Parity
	 * 
	 * @return parity index
	 */
	@Override
	public int getParity() {
		// Returns the position in Parity.values(), not a value taken from the item, so callers
		// receive the enum order.
		return parityComboBox.getSelectedIndex();
	}

	/**
	 * @return the sample interval
	 */
	@Override
	public double getSampleInterval() {
		return UtilFns.parseNumber(sampleIntervalField.getText()).doubleValue();
	}

	@Override
	public String getShutdownString() {
		return UtilFns.unescapeText(shutdownStringField.getText());
	}

	@Override
	public String getStartupString() {
		return UtilFns.unescapeText(startupStringField.getText());
	}

	@Override
	public int getStopBit() {
		// One-based: the first stop-bit entry gives 1, the second gives 2.
		return stopBitComboBox.getSelectedIndex() + 1;
	}

	/**
	 * @return the time in milliseconds
	 */
	private long getTestDurationMS() {
		long testDuration;
		
		try {
			testDuration = Integer.parseInt(testDurationText.getText());
		} catch (Exception ex) {
			testDuration = 0L;
		}
		
		// A non-integer or non-positive duration falls back to 10 seconds, and the field is reset
		// to show it. Example: "5" gives 5000 ms; "0" or "abc" gives 10000 ms.
		if (testDuration <= 0) {
			testDuration = DEFAULT_TEST_DURATION;
			testDurationText.setText(String.valueOf(testDuration));
		}
		
		// The duration is already a long, so the multiplication does not overflow int.
		return testDuration * MILLIS_PER_SEC;
	}

	/**
	 * Returns the interpretation type.
	 * 
	 * @return the interpretation type
	 */
	@Override
	public TranslatorAlgorithm getTranslate() {
		return translateComboBox.getItemAt(translateComboBox.getSelectedIndex());
	}

	@Override
	public int getZeroValue() {
		// Throws NumberFormatException for non-integer text, which verifyFields reports as an
		// invalid zero value.
		return Integer.parseInt(zeroValueField.getText());
	}

	/**
	 * Lets the user pick an existing device file and load the proposed device
	 * characteristics into the user interface
	 */
	private void handleLoad() {
		if (fileChooser == null) {
			fileChooser = GuiUtilFns.createFileChooser();
			fileChooser.addChoosableFileFilter(GuiUtilFns.createFileFilter(new BasicFileFilter(".dat")));
			// The chooser is created once and reused, so it reopens in the last directory. The
			// .props filter is selected at first, and .dat is offered as an alternative.
			fileChooser.setFileFilter(GuiUtilFns.createFileFilter(new BasicFileFilter(".props")));
		}
		
		final int response = fileChooser.showOpenDialog(owner);
		
		if (response == JFileChooser.APPROVE_OPTION) {
			final File selectedFile = fileChooser.getSelectedFile();

			if (selectedFile != null) {
				final String message = readDeviceFile(selectedFile);

				if (message != null) {
					DialogUtils.showMessageDialog(owner, message, JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Handles the process of saving the device file and informing the user
	 * of the result. Nothing is created if the input fields have invalid data.
	 */
	private void handleSave() {
		// verifyFields shows its own error dialog, so nothing is written and no further message
		// follows when a field is invalid.
		if (verifyFields()) {
			try {
				// This object supplies both the device properties and the serial properties.
				final File file = DeviceUtils.writeDeviceFile(getDirectory(), this, this);
				DialogUtils.showMessageDialog(owner,
						"A new file has been created with the information you provided:\n" + file
								+ "\n\nBe sure to place this file with the other files before running jAmaseis or this program again:\n"
								+ JamaseisOptions.getInstance().getSupportedDevicesDirectory().getAbsolutePath(),
						"Done!", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception ex) {
				DialogUtils.showMessageDialog(owner, "Something went wrong when writing the file", ex);
			}
		}
	}

	/**
	 * Updates the buttons on document changes
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		enableButtons();
	}

	private void performTest(final String commPort) {
		if (!verifyFields()) {
			return;
		}
		
		// The button stays disabled and relabelled until done restores it.
		testButton.setEnabled(false);
		testButton.setText(testButtonTestText);
		// Properties and duration are read here on the event thread before the worker starts; the
		// worker uses these captured values.
		final ISerialProperties serialProperties = createSerialProperties();
		final long testDurationMS = getTestDurationMS();
		
		final SwingWorkerDialog<Void, Void> dialog = new SwingWorkerDialog<Void, Void>(owner, "Performing test...") {
			volatile DialogInfo dialogInfo;
			volatile SerialReader serialReader;

			/**
			 * Includes the cancelling of the serial reader.
			 */
			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				// Reads the volatile field once so the null check and the cancel call see the same
				// reader.
				SerialReader serialReader = this.serialReader;

				if (serialReader != null) {
					// Cancelling the reader lets a running test return instead of waiting out its
					// full duration.
					serialReader.cancel(true);
				}

				return super.cancel(mayInterruptIfRunning);
			}

			/**
			 * Executed in the thread sponsored by the swing worker.
			 */
			@Override
			public Void doInBackground() {
				try {
					final StringBuilder message = new StringBuilder();
					final double sampleInterval = Double.NaN;
					final SerialReader serialReader = SerialReaderFactory.createSerialReader(commPort, sampleInterval, message);

					if (serialReader == null) {
						if (message.length() != 0) {
							message.insert(0, ": ");
						}
						
						message.insert(0, "Could not open serial port");
						dialogInfo = new DialogInfo(message, FAILURE_MESSAGE, JOptionPane.WARNING_MESSAGE);
					} else if (!isCancelled()) {
						this.serialReader = serialReader;
						// We want this method to return and check for timeouts.
						serialReader.setNoBlock(true);
						serialReader.setSerialProperties(serialProperties);
						dialogInfo = runTest(serialReader, testTypeComboBox.getItemAt(testTypeComboBox.getSelectedIndex()), testDurationMS);
					} else {
						serialReader.cancel(true);
					}
				} catch (Exception ex) {
					// On an exception the dialog info stays null, so done shows no result but
					// still restores the test button.
					logger.warn(UtilFns.getMessage("performTest error", ex));
				}
				
				return null;
			}

			/**
			 * Enables the test button
			 */
			@Override
			protected void done() {
				// Runs whether the test succeeded, failed or was cancelled, so the test button is
				// always restored.
				hide();
				
				if (dialogInfo != null) {
					dialogInfo.showMessageDialog(owner);
				}
				
				testButton.setText(testButtonNormalText);
				testButton.setEnabled(true);
			}
		};

		dialog.execute();
	}
	
	/**
	 * Sets display fields based on the file's contents.
	 * 
	 * @param file read the properties from this file
	 * @return an error message, or {@code null} if the file was read
	 */
	private String readDeviceFile(File file) {
		String message = null;
		
		try {
			final Map<Integer, IDeviceProperties> deviceProperties = new HashMap<>(1);
			final Map<Integer, ISerialProperties> serialProperties = new HashMap<>(1);

			message = DeviceUtils.readDeviceFile(file, deviceProperties, serialProperties);
			
			if (message == null) {
				// Loaded strings are shown using the escape type currently selected.
				EscapeType escapeType = escapeTypeComboBox.getItemAt(escapeTypeComboBox.getSelectedIndex());
				
				// Each device in the file is written into the same fields, so with several devices
				// the fields end up holding whichever one is iterated last.
				for (Object key : deviceProperties.keySet()) {
					IDeviceProperties dp = deviceProperties.get(key);
					ISerialProperties sp = serialProperties.get(key);

					keyField.setText(key.toString());
					String name = dp.getFullName();
					nameField.setText(name);
					baudRateComboBox.setSelectedItem(Baudrate.valueOf(sp.getBaudRate()));
					dataThresholdField.setText("" + sp.getDataThreshold());
					dataBitsComboBox.setSelectedItem(Databits.valueOf(sp.getDataBits()));
					parityComboBox.setSelectedItem(Parity.valueOf(sp.getParity()));
					dtrComboBox.setSelected(sp.getDTR());
					setStartupString(sp.getStartupString(), escapeType);
					setShutdownString(sp.getShutdownString(), escapeType);
					zeroValueField.setText("" + sp.getZeroValue());
					maxValueField.setText("" + dp.getMaxValue());
					sampleIntervalField.setText("" + dp.getSampleInterval());
					translateComboBox.setSelectedItem(sp.getTranslate());
					stopBitComboBox.setSelectedItem(Stopbits.valueOf(sp.getStopBit()));
					flowControlComboBox.setSelectedItem(Flowcontrol.valueOf(sp.getFlowControl()));
				}
			}
		} catch (Exception ex) {
			// The exception text is appended to any message the reader already returned rather
			// than replacing it.
			if (message == null) {
				message = ex.toString();
			} else {
				message += "\n" + ex.toString();
			}
		}
		
		return message;
	}

	/**
	 * Updates the buttons on document changes
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		enableButtons();
	}

	/**
	 * Replaces text in the shutdown field
	 * 
	 * @param shutdownString escaped representation of shutdown characters
	 * @param escapeType supplementary characters used in the escaped
	 *            representation of shutdown string.
	 * 
	 * @see EscapeType
	 */
	private void setShutdownString(String shutdownString, EscapeType escapeType) {
		shutdownString = UtilFns.escapeText(shutdownString, escapeType);

		shutdownStringField.setText(shutdownString);
	}

	/**
	 * Replaces the text in the startup field
	 * 
	 * @param startupString escaped representation of startup characters
	 * @param escapeType supplementary characters used in the escaped
	 *            representation of startup string.
	 * 
	 * @see EscapeType
	 */
	private void setStartupString(String startupString, EscapeType escapeType) {
		startupString = UtilFns.escapeText(startupString, escapeType);

		startupStringField.setText(startupString);
	}

	/**
	 * Returns {@code true} if the data is valid
	 * 
	 * @return {@code true} if the data is valid, otherwise, {@code false}
	 */
	private boolean verifyFields() {
		// Every field is checked and all problems are collected into one dialog, instead of
		// stopping at the first. A data threshold of 0 is accepted; the sample interval must be
		// above 0.
		boolean dataIsValid = true;
		String errorMessage = "";
		
		final String name = getName();
		
		if (name.isEmpty()) {
			dataIsValid = false;
			errorMessage += "The Name field cannot be empty. \n";
		}

		try {
			final int dataThreshold = getDataThreshold();
			
			if (dataThreshold < 0) {
				dataIsValid = false;
				errorMessage += "Data Threshold must be a number >= 0. \n";
			}
		} catch (NumberFormatException ex) {
			dataIsValid = false;
			errorMessage += "Data Threshold must be a number. \n";
		}

		try {
			getZeroValue();
		} catch (NumberFormatException ex) {
			dataIsValid = false;
			errorMessage += "Zero Value must be an integer. \n";
		}

		try {
			getMaxValue();
		} catch (NumberFormatException ex) {
			dataIsValid = false;
			errorMessage += "Max Value must be a number. \n";
		}

		try {
			final double sampleInterval = getSampleInterval();
			
			if (sampleInterval <= 0) {
				dataIsValid = false;
				errorMessage += "Sample Interval must be a positive number. \n";
			}
		} catch (NumberFormatException ex) {
			dataIsValid = false;
			errorMessage += "Sample Interval must be a number. \n";
		}
		
		if (!dataIsValid) {
			// display a message to get that done right
			DialogUtils.showMessageDialog(owner, errorMessage, JOptionPane.ERROR_MESSAGE);
		}
		
		return dataIsValid;
	}

}

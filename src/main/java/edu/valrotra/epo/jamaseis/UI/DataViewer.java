package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;
import edu.valrotra.epo.jamaseis.device.SerialPropertiesConst;
import edu.valrotra.epo.jamaseis.device.Translator;
import edu.valrotra.epo.jamaseis.device.TranslatorAlgorithm;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public class DataViewer implements TextConstants, TimeConstants, ItemListener {

	public enum Display {
		HEXBIN, TEXT, TRANSLATE
	};

	private static final Logger logger = JamaseisLog.getLogger(DataViewer.class);

	/**
	 * The maximum size of array to allocate. Some VMs reserve some header words in
	 * an array. Attempts to allocate larger arrays may result in OutOfMemoryError:
	 * Requested array size exceeds VM limit
	 */
	private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

	/**
	 * The initial capacity of the buffer.
	 **/
	private static final int MIN_ARRAY_SIZE = 512;

	private byte[] _buf = new byte[MIN_ARRAY_SIZE];
	/**
	 * The number of valid bytes in this collection.
	 **/
	private int _bufSize;

	private final JComboBox<Display> displayComboBox;
	private byte lastValue;
	private double numSeconds;
	private final JPanel panel;
	private ISerialProperties serialProps = SerialPropertiesConst.UNKNOWN;
	private final JTextArea textField;
	private int valueCount;

	public DataViewer() {
		displayComboBox = new JComboBox<>(Display.values());
		panel = new JPanel(new BorderLayout());
		textField = new CopyTextArea(25, 80);
		textField.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textField);
		JPanel northPanel = new JPanel();
		northPanel.add(displayComboBox);
		panel.add(northPanel, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		displayComboBox.addItemListener(this);
	}

	/**
	 * Appends the specified byte to this collection.
	 *
	 * @param value byte to be appended to this collection.
	 */
	public synchronized void add(Byte value) {
		// A null value throws NullPointerException on unboxing. Synchronized, like the update
		// readers, so appends never interleave with reads of _buf and _bufSize.
		ensureCapacity(_bufSize + 1);
		_buf[_bufSize++] = value;
	}

	/**
	 * This method appends number seconds and separator. Before calling this method,
	 * sb should be cleared.
	 * 
	 * @param sb
	 */
	private void appendNumSeconds(StringBuilder sb) {
		String str;
		if (isEmpty()) {
			str = "no data collected in " + numSeconds + " seconds";
		} else {
			str = "data collected in " + numSeconds + " seconds:\n";
		}
		sb.append(str);
	}

	/**
	 * This method appends either a control value or a text value. Before calling
	 * this method, sb should be cleared.
	 * 
	 * @param sb
	 * @param value
	 */
	private void appendText(StringBuilder sb, byte value) {
		switch (value) {
		case 13:
			sb.append("\\r");
			break;
		case 10:
			sb.append("\\n");
			break;
		default:
			if (Character.isISOControl(value)) {
				sb.append(UtilFns.toHexString(value, 4));
			} else if (lastValue == '\r' || lastValue == '\n') {
				sb.append(LINE_SEPARATOR);
				lastValue = 0;
			}
			// lastValue is 0 after clearText, so the first printable byte gets the [1] prefix.
			if (lastValue == 0) {
				sb.append("[");
				sb.append(Integer.toString(++valueCount));
				sb.append("] ");
			}
			sb.append((char) value);
			break;
		}
		lastValue = value;
	}

	/**
	 * This method appends a string version of the hex binary entry value in the
	 * form ## ########. Before calling this method, sb should be cleared.
	 * 
	 * @param sb
	 * @param value
	 */
	private void appendValue(StringBuilder sb, byte value) {
		sb.append("[");
		sb.append(Integer.toString(++valueCount));
		sb.append("] ");
		// %02X prints a negative byte as unsigned, so -1 gives "FF". %n ends the line with the
		// platform separator.
		String str = String.format("%02X %s %n", value, UtilFns.toBinaryString(value, 8));
		sb.append(str);
	}

	/**
	 * This method appends a string version of the entry value. Before calling this
	 * method, sb should be cleared.
	 * 
	 * @param sb
	 * @param value
	 */
	private void appendValue(StringBuilder sb, float value) {
		sb.append("[");
		sb.append(Integer.toString(++valueCount));
		sb.append("] ");
		String str = UtilFns.toString(value);
		sb.append(str);
		sb.append(LINE_SEPARATOR);
	}

	/**
	 * Empties this collection.
	 */
	public synchronized void clear() {
		// Only the count is reset. The array keeps its capacity, and the shown text is not rebuilt
		// until the next update.
		_bufSize = 0;
	}

	/**
	 * this method clears text and associated counters.
	 */
	private void clearText() {
		textField.setText("");
		lastValue = 0;
		valueCount = 0;
	}

	/**
	 * Ensures that this collection can contain the specified number of elements as
	 * determined by the class's growth algorithm.
	 *
	 * @param minCapacity
	 *            the desired minimum capacity.
	 */
	private synchronized void ensureCapacity(int minCapacity) {
		// overflow-conscious code
		if (minCapacity - _buf.length > 0) {
			// Comparing by subtraction still sends an overflowed, negative minCapacity here, where
			// grow can report it.
			grow(minCapacity);
		}
	}

	/**
	 * Returns the data viewer UI component.
	 * 
	 * @return UI component
	 */
	public Component getComponent() {
		return panel;
	}

	/**
	 * Return a non-null translate algorithm to be used.
	 * 
	 * @return translate algorithm
	 */
	public TranslatorAlgorithm getTranslate() {
		TranslatorAlgorithm translate = serialProps.getTranslate();
		// The default keeps updateTranslate from working with a null algorithm when serialProps
		// carries none.
		if (translate == null) {
			translate = SerialPropertiesConst.DEFAULT_TRANSLATOR_ALGORITHM;
		}
		return translate;
	}

	/**
	 * This method is called only by ensureCapacity when necessary.
	 * 
	 * @param minCapacity
	 *            minimum capacity
	 */
	private synchronized void grow(int minCapacity) {
		// Grow by 50% using a shift operation
		int oldCapacity = _buf.length;
		// For example, 512 grows to 768, then 1152. If 1.5 times is still too small, or the sum
		// overflows to a negative value, minCapacity is used instead.
		int newCapacity = oldCapacity + (oldCapacity >> 1);
		if (newCapacity - minCapacity < 0) {
			newCapacity = minCapacity;
		}
		// Near the limit the capacity is capped at MAX_ARRAY_SIZE unless minCapacity itself
		// exceeds it. A negative minCapacity means _bufSize + 1 overflowed, and ends in
		// OutOfMemoryError.
		if (newCapacity - MAX_ARRAY_SIZE > 0) {
			if (minCapacity < 0) {
				throw new OutOfMemoryError();
			}
			newCapacity = (minCapacity > MAX_ARRAY_SIZE) ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
		}
		_buf = Arrays.copyOf(_buf, newCapacity);
	}

	/**
	 * @return true if no elements present in this collection; otherwise returns
	 *         false.
	 */
	public synchronized boolean isEmpty() {
		return _bufSize == 0;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A selection change also fires DESELECTED for the old item. Ignoring it rebuilds the text
		// once per change.
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		if (e.getSource() == displayComboBox) {
			update();
		}
	}

	public void setText(String t) {
		textField.setText(t);
	}

	/**
	 * Rebuild the text for the selected display.
	 */
	private void update() {
		StringBuilder sb = new StringBuilder(4096);
		// The text is rebuilt from scratch, and clearing the counters restarts numbering at [1].
		clearText();
		appendNumSeconds(sb);
		switch (displayComboBox.getItemAt(displayComboBox.getSelectedIndex())) {
		case HEXBIN:
			updateHexBinary(sb);
			break;
		case TEXT:
			updateText(sb);
			break;
		case TRANSLATE:
			updateTranslate(sb);
			break;
		default:
			break;
		}
		textField.setText(sb.toString());
	}

	/**
	 * This method process the provided parameters requeuing process back on the
	 * Swing UI thread if necessary.
	 * 
	 * @param numSeconds
	 * @param serialProps
	 */
	private void update(final double numSeconds, final ISerialProperties serialProps) {
		// The text area is changed only on the event dispatch thread. Calls from other threads are
		// re-posted with the same arguments.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					update(numSeconds, serialProps);
				}
			});
			return;
		}
		this.numSeconds = numSeconds;
		if (!this.serialProps.equals(serialProps)) {
			this.serialProps = serialProps;
		}
		update();
	}

	/**
	 * This method updates the panel using the start and end times or the test
	 * duration as well as the provided serial properties. The data is translated
	 * by creating a stream of bytes and using the translator to decode the data.
	 * 
	 * @param startTime Start time in milliseconds or 0 to use the test duration.
	 * @param endTime End time in milliseconds, ignored if the start time is 0.
	 * @param testDurationMS test duration in milliseconds, used if the start time
	 *            is 0.
	 * @param serialProps SerialProperties
	 */
	public void update(long startTime, long endTime, long testDurationMS, ISerialProperties serialProps) {
		if (serialProps == null) {
			serialProps = SerialPropertiesConst.UNKNOWN;
		}
		logger.info("Update ({}, {}, {})", Instant.ofEpochMilli(startTime), Instant.ofEpochMilli(endTime),
				testDurationMS);
		double numSeconds;
		// A start time of 0 selects the test duration. For example, start 1000 and end 3500 give
		// 2.5 seconds.
		if (startTime != 0) {
			numSeconds = (endTime - startTime) / 1000.0;
		} else {
			numSeconds = testDurationMS / 1000.0;
		}
		update(numSeconds, serialProps);
	}

	/**
	 * This method loops through the buffer appending hex binary text to the sb text
	 * builder.
	 * 
	 * @param sb
	 */
	private synchronized void updateHexBinary(StringBuilder sb) {
		for (int index = 0; index < _bufSize; ++index) {
			appendValue(sb, _buf[index]);
		}
	}

	/**
	 * This method loops through the buffer appending text to the text builder.
	 * 
	 * @param sb
	 */
	private synchronized void updateText(StringBuilder sb) {
		for (int index = 0; index < _bufSize; ++index) {
			appendText(sb, _buf[index]);
		}
	}

	/**
	 * This method loops through the buffer appending translated text to the text
	 * builder.
	 * 
	 * @param sb
	 */
	private synchronized void updateTranslate(StringBuilder sb) {
		// With no data, only the header written by appendNumSeconds remains.
		if (isEmpty()) {
			return;
		}
		float value;
		TranslatorAlgorithm translate = getTranslate();
		// Only the first _bufSize bytes are translated, so bytes left in the array after clear are
		// never read.
		try (ByteArrayInputStream in = new ByteArrayInputStream(_buf, 0, _bufSize);
				Translator translator = translate.getInstance(in, serialProps.getNumChannels());) {
			// The translator signals the end of its values with NaN.
			while (!Float.isNaN((value = translator.readValue()))) {
				appendValue(sb, value);
			}
		} catch (IOException ex) {
			// The values appended before the error stay in the text.
			logger.warn("updateTranslate error: {}", ex);
		}
	}
}

package edu.valrotra.epo.jamaseis.io.rxtx;

import edu.valrotra.epo.jamaseis.common.TestData;
import edu.valrotra.epo.jamaseis.device.ISerialProperties;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TooManyListenersException;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Simulated serial port. Once a listener is added, a timer turns test samples into text lines on
 * the input stream and raises DATA_AVAILABLE for each one. Written bytes are discarded.
 */
public class TestDataDevice extends SerialPort {

	public final static String TEST_DATA = "TESTDATA";

	/**
	 * Shared by all instances; used only to give each timer thread its own name.
	 */
	private static int testSerialPortCount = 0;

	private final ISerialProperties serialProps;

	private int baudBase;
	private int baudRate;
	private int dataBits;
	private int divisor;
	private boolean dtr;
	private byte endOfInputChar;
	private int flowControlMode;
	private int inputBufferSize;
	private boolean lowLatency;
	private int outputBufferSize;
	private int parity;
	private byte parityErrorChar;
	private boolean rts;
	private int stopBits;
	private String uarttype;

	/**
	 * The same event object is passed on every notification.
	 */
	private final SerialPortEvent DATA_AVAILABLE_EVENT = new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, false);

	private final ArrayBlockingQueue<Byte> inputQueue;
	final private InputStream inputStream;
	final private OutputStream outputStream;

	final private TestData testData;
	private Timer timer;
	final private TimerTask timerTask;

	private SerialPortEventListener spel;

	/**
	 * Opens the built-in test port for the port name TEST_DATA: a device with its timer running,
	 * as the program's serial port. Its lines carry the zero value of the given properties.
	 */
	public static edu.valrotra.epo.jamaseis.io.SerialPort createSerialPort(ISerialProperties serialProps) {
		TestDataDevice device = new TestDataDevice(serialProps);
		// The port is read through its stream, so this listener only starts the timer.
		try {
			device.addEventListener(event -> {});
		}
		catch (TooManyListenersException ex) {}
		return new RXTXSerialPort(device);
	}

	public TestDataDevice(ISerialProperties serialProps) {
		this.serialProps = serialProps;

		// Holds at most 1024 unread bytes; when it is full, put blocks the timer thread until the
		// reader catches up.
		inputQueue = new ArrayBlockingQueue<>(1024);
		inputStream = new InputStream() {
			@Override
			public int read() throws IOException {
				// Waits for the next byte, as a serial port does; an interrupt ends the stream.
				try {
					return inputQueue.take().intValue();
				}
				catch (InterruptedException ex) {
					return -1;
				}
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Waits for the first byte only, then takes what is already queued.
				int c = read();
				if (c == -1)
					return -1;
				b[off] = (byte) c;
				int n = 1;
				Byte next;
				while (n < len && (next = inputQueue.poll()) != null)
					b[off + n++] = next.byteValue();
				return n;
			}
		};
		outputStream = new OutputStream() {
			@Override
			public void write(int b) throws IOException {}
		};

		testData = TestData.createTestData();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks with no registered listener produce no sample.
				SerialPortEventListener spel = TestDataDevice.this.spel;
				if (spel != null)
					addSample(testData.getValue(System.currentTimeMillis()));
			}
		};
	}

	private void addSample(float value) {
		// Each sample is value plus zero offset rounded to a whole number, as decimal text with a
		// newline. For example, 12.5 with a zero value of 100 gives "113\n", which is 4 bytes.
		String s = ""+Math.round(value+serialProps.getZeroValue())+"\n";
		// Any exception, including an interrupt while waiting on a full queue, drops the rest of
		// the sample and skips the event.
		try
		{
			// Casting to byte keeps the low 8 bits, which is exact for the ASCII characters
			// produced above.
			for (char c : s.toCharArray())
				inputQueue.put(new Byte((byte)c));
			// Raised once per sample, after all of its bytes are queued, so a listener that reads
			// on the event finds a whole line.
			spel.serialEvent(DATA_AVAILABLE_EVENT);
		}
		catch (Exception ex) {} //TODO - handle this better
	}

	@Override
	public void addEventListener(SerialPortEventListener spel) throws TooManyListenersException {
		this.spel = spel;
		// Call at most once per instance. The same TimerTask cannot be scheduled twice, so a
		// second call fails with IllegalStateException.
		timer = new Timer("TestDataDevice"+(++testSerialPortCount));
		// The first sample comes at once, then one every testData.getPeriod() milliseconds.
		timer.schedule(timerTask, 0, testData.getPeriod());
	}

	/**
	 * Stops the samples; clearing the queue frees a timer tick that waits on a full queue. The
	 * device was not opened through RXTX, so nothing else is released.
	 */
	@Override
	public void close() {
		timer.cancel();
		inputQueue.clear();
	}

	@Override
	public void disableReceiveFraming() {
		//TODO - implement
	}

	@Override
	public void disableReceiveThreshold() {
		//TODO - implement
	}

	@Override
	public void disableReceiveTimeout() {
		//TODO - implement
	}

	@Override
	public void enableReceiveFraming(int framingByte) throws UnsupportedCommOperationException {
		//TODO - implement
	}

	@Override
	public void enableReceiveThreshold(int dataThreshold) throws UnsupportedCommOperationException {
		//TODO - implement
	}

	@Override
	public void enableReceiveTimeout(int timeout) throws UnsupportedCommOperationException {
		//TODO - implement
	}

	@Override
	public int getBaudBase() throws UnsupportedCommOperationException {
		return baudBase;
	}

	@Override
	public int getBaudRate() {
		return baudRate;
	}

	@Override
	public boolean getCallOutHangup() throws UnsupportedCommOperationException {
		return true; //TODO - maybe this should be settable?
	}

	@Override
	public int getDataBits() {
		return dataBits;
	}

	@Override
	public int getDivisor() throws UnsupportedCommOperationException, IOException {
		return divisor;
	}

	@Override
	public byte getEndOfInputChar() throws UnsupportedCommOperationException {
		return endOfInputChar;
	}

	@Override
	public int getFlowControlMode() {
		return flowControlMode;
	}

	@Override
	public int getInputBufferSize() {
		return inputBufferSize;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return inputStream;
	}

	@Override
	public boolean getLowLatency() throws UnsupportedCommOperationException {
		return lowLatency;
	}

	@Override
	public int getOutputBufferSize() {
		return outputBufferSize;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return outputStream;
	}

	@Override
	public int getParity() {
		return parity;
	}

	@Override
	public byte getParityErrorChar() throws UnsupportedCommOperationException {
		return parityErrorChar;
	}

	@Override
	public int getReceiveFramingByte() {
		return 0; //TODO - return byte set with enableReceiveFraming
	}

	@Override
	public int getReceiveThreshold() {
		return 0; //TODO - return bytes set with enableReceiveThreshold
	}

	@Override
	public int getReceiveTimeout() {
		return 0; //TODO - return timeout set with enableReceiveTimeout
	}

	@Override
	public int getStopBits() {
		return stopBits;
	}

	@Override
	public String getUARTType() throws UnsupportedCommOperationException {
		return uarttype;
	}

	@Override
	public boolean isCD() {
		return true; //TODO - setable ?
	}

	@Override
	public boolean isCTS() {
		return true; //TODO - setable ?
	}

	@Override
	public boolean isDSR() {
		return true; //TODO - setable ?
	}

	@Override
	public boolean isDTR() {
		return dtr;
	}

	@Override
	public boolean isReceiveFramingEnabled() {
		return true; //TODO ^- what is this all about?
	}

	@Override
	public boolean isReceiveThresholdEnabled() {
		return true; //TODO -maybe make settable
	}

	@Override
	public boolean isReceiveTimeoutEnabled() {
		return true; //TODO -maybe make settable
	}

	@Override
	public boolean isRI() {
		return true; //TODO -maybe make settable
	}

	@Override
	public boolean isRTS() {
		return rts;
	}

	@Override
	public void notifyOnBreakInterrupt(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnCarrierDetect(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnCTS(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnDataAvailable(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnDSR(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnFramingError(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnOutputEmpty(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnOverrunError(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnParityError(boolean enable) {
		//TODO
	}

	@Override
	public void notifyOnRingIndicator(boolean enable) {
		//TODO
	}

	@Override
	public void removeEventListener() {
		// Stops new samples; the timer keeps running and its ticks do nothing.
		spel = null;
	}

	@Override
	public void sendBreak(int duration) {
		//TODO
	}

	/**
	 * Setters from here on only record the value for the matching getter. None of them changes the
	 * generated data, and those returning boolean always return true.
	 */
	@Override
	public boolean setBaudBase(int baudBase) throws UnsupportedCommOperationException, IOException {
		this.baudBase = baudBase;
		return true;
	}

	@Override
	public boolean setCallOutHangup(boolean hangup) throws UnsupportedCommOperationException {
		return true;
	}

	@Override
	public boolean setDivisor(int divisor) throws UnsupportedCommOperationException, IOException {
		this.divisor = divisor;
		return true;
	}

	@Override
	public void setDTR(boolean dtr) {
		this.dtr = dtr;
	}

	@Override
	public boolean setEndOfInputChar(byte endOfInputChar) throws UnsupportedCommOperationException {
		this.endOfInputChar = endOfInputChar;
		return true;
	}

	@Override
	public void setFlowControlMode(int flowControlMode) throws UnsupportedCommOperationException {
		this.flowControlMode = flowControlMode;
	}

	@Override
	public void setInputBufferSize(int size) {
		this.inputBufferSize = size;
	}

	@Override
	public boolean setLowLatency() throws UnsupportedCommOperationException {
		this.lowLatency = true;
		return true;
	}

	@Override
	public void setOutputBufferSize(int size) {
		this.outputBufferSize = size;
	}

	@Override
	public boolean setParityErrorChar(byte parityErrorChar) throws UnsupportedCommOperationException {
		this.parityErrorChar = parityErrorChar;
		return true;
	}

	@Override
	public void setRTS(boolean rts) {
		this.rts = rts;
	}

	@Override
	public void setSerialPortParams(int baudrate, int databits, int stopbits, int parity) throws UnsupportedCommOperationException {
		this.baudRate = baudrate;
		this.dataBits = databits;
		this.stopBits = stopbits;
		this.parity = parity;
	}

	@Override
	public boolean setUARTType(String type, boolean testOnly) throws UnsupportedCommOperationException {
		this.uarttype = type;
		return true;
	}
}

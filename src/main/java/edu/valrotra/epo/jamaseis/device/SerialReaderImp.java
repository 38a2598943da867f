/*
 * Reads samples from a serial device on its own thread and delivers them through one bounded queue
 * per channel, which consumers drain with getNextSample. The call loop (re)connects through init,
 * which opens the port with retries in createSerialPort, applies the port settings, sends any
 * startup string and clears pending input. After that, each pass reads one value per channel
 * through a translator, subtracts the zero value, optionally decimates and timestamps the result
 * from the start time plus a pass count. Connection status and the last message are volatile
 * fields written only through the updateConnectionStatus overloads. The shutdown string is sent at
 * most once, from call's finally block or from close.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.CancellableInputStream;
import edu.valrotra.epo.jamaseis.common.ConnectionStatus;
import edu.valrotra.epo.jamaseis.common.ITimeSample;
import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.TimeSample;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.io.SerialPort;
import edu.valrotra.epo.jamaseis.io.SerialPortFactory;
import edu.valrotra.epo.jamaseis.io.rxtx.TestDataDevice;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class SerialReaderImp extends CancellableInputStream implements
		SerialReader, TimeConstants
{
	private static final Logger logger = JamaseisLog.getLogger(SerialReaderImp.class);

	/**
	 * Capacity of each channel queue; once it is full, addSample drops the oldest sample to make
	 * room for the newest.
	 */
	private static final int MAX_QUEUE_SIZE = 16 * 1024;

	/**
	 * Rates above this many samples per second are reduced by decimation in the constructor.
	 */
	private static final int MAX_SAMPLE_RATE = 32;

	/**
	 * Builds one bounded queue per channel, so zero channels give an empty list; the list itself
	 * cannot be resized, but the queues in it stay writable.
	 */
	private static List<BlockingQueue<ITimeSample>> createQueueList(int numChannels)
	{
		List<BlockingQueue<ITimeSample>> queueList = new ArrayList<BlockingQueue<ITimeSample>>(numChannels);
		for (int i=0; i<numChannels; i++)
		{
			queueList.add(new ArrayBlockingQueue<ITimeSample>(MAX_QUEUE_SIZE));
		}

		return Collections.unmodifiableList(queueList);
	}

	/**
	 * Only ERROR transitions are logged at error level; every other status is logged at info.
	 */
	private static Level getLogLevel(ConnectionStatus connectionStatus)
	{
		switch (connectionStatus)
		{
			case ERROR:
				return Level.ERROR;

			default:
				return Level.INFO;
		}
	}

	private volatile ConnectionStatus _connectionStatus;

	/**
	 * A negative value makes createSerialPort retry without limit; zero means no attempt is made
	 * and it returns null.
	 */
	private int _createSerialPortAttempts;

	private volatile String _lastErrorMessage;

	private int _numChannels;

	/**
	 * Queue list published under the lock for consumers via getQueue; queueList is the reader
	 * thread's own copy of the same list.
	 */
	private List<BlockingQueue<ITimeSample>> _queueList;

	private SerialPort _serialPort;

	private ISerialProperties _serialProps;

	/**
	 * Set once under the lock so start creates at most one reader thread.
	 */
	private boolean _started;

	private final String portName;
	private final double sampleIntervalMS;
	private final int decimate;
	/**
	 * Wall-clock lag, in ms, beyond which call inserts an extra sample per channel; zero or less
	 * disables this.
	 */
	private final long gapTimeMS;

	private int channelIndex;
	private long currentTimeMillis;
	/**
	 * Count of completed passes, advanced at channel 0 and used by updateTime to derive sample
	 * times.
	 */
	private long index;
	/**
	 * Per-channel flag so the queue-full warning is logged once per channel after each reconnect.
	 */
	private boolean[] logFull;
	private int numChannels;
	private List<BlockingQueue<ITimeSample>> queueList;
	private final StringBuilder sb = new StringBuilder();
	private volatile boolean shutdownSent = false;
	private volatile long startTime;
	private long time;
	private float[] values;

	/**
	 * sampleInterval is in seconds. For example, 0.01 s gives 100 Hz, which is above 32, so
	 * decimate = ceil(100/32) = 4 and the effective interval becomes 10 ms × 4 = 40 ms; at 20 Hz,
	 * decimate stays 0 and the interval is 50 ms.
	 */
	protected SerialReaderImp(String portName, double sampleInterval, SerialPort serialPort) throws IOException
	{
		super((serialPort == null ? null : serialPort.getInputStream()), "("+portName+") ");

		this.portName = portName;

		int decimate = 0;
		double sampleRate = Math.pow(sampleInterval, -1);
		double sampleIntervalMS = sampleInterval * 1000.0;
		// decimate rates above the maximum sample rate
		if (sampleRate > MAX_SAMPLE_RATE)
		{
			decimate = (int)Math.ceil(sampleRate / MAX_SAMPLE_RATE);
		}
		if (decimate > 1)
		{
			sampleIntervalMS *= decimate;
		}
		this.decimate = decimate;
		this.sampleIntervalMS = sampleIntervalMS;

		// The gap threshold scales with the effective interval; for example, a factor of 3 with 40
		// ms gives 120 ms.
		gapTimeMS = (long)(JamaseisProperties.getPropertyInt(JamaseisProperties.Key.JAMASEIS_GAP_THRESHOLD_FACTOR) * sampleIntervalMS);

		_serialPort = serialPort;
		// Status starts as NOT_CONNECTED when a port was given and NOT_OPEN otherwise.
		updateConnectionStatus(serialPort);
		_serialProps = ISerialProperties.UNKNOWN;
	}

	private void addSample()
	{
		// A computed sample time ahead of the wall clock means the device delivers faster than the
		// expected interval; the sample is dropped and, at channel 0, index is not advanced.
		if (time > currentTimeMillis)
		{
			Level level = Level.DEBUG;
			if (logger.isEnabled(level))
			{
				sb.setLength(0);
				sb.append(logLabel);
				sb.append("too many samples, throwing away sample");
				appendIndex();
				appendChannelIndex();
				logger.log(level, sb);
				sb.setLength(0);
			}

			return;
		}

		// All channels of one pass share the time computed before the loop, because index changes
		// only when channel 0 is added.
		if (channelIndex == 0)
		{
			index++;
		}

		ITimeSample sample = new TimeSample(time, values[channelIndex]);
		BlockingQueue<ITimeSample> queue = queueList.get(channelIndex);
		// When the queue is full, the oldest sample is discarded, so consumers lose old data
		// rather than new data.
		if (!queue.offer(sample))
		{
			queue.poll();
			queue.offer(sample);

			if (!logFull[channelIndex])
			{
				logFull[channelIndex] = true;

				sb.setLength(0);
				sb.append(logLabel);
				sb.append("queue for channel");
				appendIndex();
				appendChannelIndex();
				sb.append(" is full");
				logger.warn(sb);
				sb.setLength(0);
			}
		}
	}

	private void appendChannelIndex()
	{
		// The channel tag is added only for multi-channel devices.
		if (numChannels > 1)
		{
			sb.append(" [channel=");
			sb.append(channelIndex);
			sb.append("]");
		}
	}

	private void appendIndex()
	{
		sb.append(" [index=");
		sb.append(index);
		sb.append("]");
	}

	@Override
	public Boolean call()
	{
		// If the base class setup fails, the thread ends before touching the port.
		if (super.call()==Boolean.FALSE)
		{
			return Boolean.FALSE;
		}

		// The translator, zero value and channel count come from this single snapshot; later
		// setSerialProperties calls do not change them for this loop.
		ISerialProperties serialProps = getSerialProperties();
		try
		{
			Translator translator = null;
			int[] decimateCount = null;

			while (true)
			{
				// On (re)connect, the translator and decimation counters are reset so they are
				// rebuilt for the new stream.
				if (getConnectionStatus() != ConnectionStatus.CONNECTED)
				{
					translator = null;
					decimateCount = null;

					if (!init(serialProps, true))
					{
						return Boolean.FALSE;
					}

					if (isDone())
					{
						return Boolean.TRUE;
					}

					if (isCancelled())
					{
						return Boolean.FALSE;
					}

					// Timestamps restart from the reconnect time, not from the previous session.
					setStartTime(System.currentTimeMillis());

					// New queues are published under the lock so getQueue sees either the old list
					// or the complete new one.
					synchronized (this)
					{
						numChannels = _numChannels;

						logFull = new boolean[numChannels];
						values = new float[numChannels];
						queueList = createQueueList(numChannels);
						_queueList = queueList;
					}

					if (decimate > 1)
					{
						decimateCount = new int[numChannels];
					}

					// With index at zero, updateTime uses the start time itself for the first
					// pass.
					index = 0L;
				}

				if (isDone())
				{
					return Boolean.TRUE;
				}

				if (isCancelled())
				{
					return Boolean.FALSE;
				}

				if (translator == null)
				{
					translator = serialProps.getTranslate().
						getInstance(this, numChannels);
				}

				updateTime();

				// channelIndex is a field because addSample and the log helpers read it.
				for (channelIndex=0; channelIndex<numChannels; channelIndex++)
				{
					float value;
					try
					{
						value = translator.readValue();
					}
					catch (IOException ex)
					{
						// A read failure sets ERROR and abandons the rest of the pass; the status
						// check below then waits and reconnects.
						updateConnectionStatus(ex);
						break;
					}

					if (isDone())
					{
						return Boolean.TRUE;
					}

					if (isCancelled())
					{
						return Boolean.FALSE;
					}

					// A NaN from a translator that is still open is skipped without producing a
					// sample for that channel.
					if (Float.isNaN(value))
					{
						if (translator.isOpen())
						{
							continue;
						}

						// A closed translator ends the session: the port is released, and the next
						// iteration re-runs init after the pause.
						updateConnectionStatus(ConnectionStatus.ERROR, "Serial port is no longer open");
						setSerialPort(null, null);
						break;
					}

					if (decimateCount != null)
					{
						// The counter starts at 0, so the first reading is kept; it is then reset
						// to decimate, which keeps 1 reading in every decimate. With 4, readings
						// 1, 5, 9 and so on are kept.
						if (--decimateCount[channelIndex]<=0)
						{
							decimateCount[channelIndex] = decimate;
							value -= (float)serialProps.getZeroValue();
							values[channelIndex] = value;
							addSample();
						}
					}
					else
					{
						value -= (float)serialProps.getZeroValue();
						values[channelIndex] = value;
						addSample();
					}
				}

				if (isDone())
				{
					return Boolean.TRUE;
				}

				if (isCancelled())
				{
					return Boolean.FALSE;
				}

				// Waits 10 s after a failure before the next loop iteration re-runs init.
				if (getConnectionStatus() != ConnectionStatus.CONNECTED)
				{
					Thread.sleep(10000L);
					continue;
				}

				updateTime();

				// Gap fill repeats each channel's last value at the current computed time. For
				// example, with start 0, 40 ms interval and index 10, time is 400; if the clock
				// reads 600 and the threshold is 120, the lag of 200 adds one sample per channel,
				// and index advances one interval per pass until it catches up.
				if (gapTimeMS > 0 &&
						currentTimeMillis-time>gapTimeMS)
				{
					for (channelIndex=0; channelIndex<numChannels; channelIndex++)
					{
						Level level = Level.DEBUG;
						if (logger.isEnabled(level))
						{
							sb.setLength(0);
							sb.append(logLabel);
							sb.append("gap detected, adding extra sample");
							appendIndex();
							appendChannelIndex();
							logger.log(level, sb);
							sb.setLength(0);
						}

						addSample();
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Exceptions raised while finishing or cancelling count as normal termination, not as
			// errors.
			if (isDone())
			{
				return Boolean.TRUE;
			}

			if (isCancelled())
			{
				return Boolean.FALSE;
			}
			updateConnectionStatus(ex);
			return Boolean.FALSE;
		}
		finally
		{
			// Runs on every exit path, so the device gets its shutdown string and the stream is
			// closed.
			shutdown(serialProps);
		}
	}

	@Override
	public void close()
	{
		// make sure the shutdown string is sent before closing
		if (!shutdownSent)
		{
			ISerialProperties serialProps;
			synchronized (this)
			{
				// The properties are read under the lock because setSerialProperties replaces them
				// from another thread.
				serialProps = _serialProps;
			}
			if (serialProps != null)
			{
				shutdown(serialProps);
			}
		}

		super.close();
		setSerialPort(null, null);
	}

	private SerialPort createSerialPort(ISerialProperties serialProps)
	{
		SerialPort serialPort = null;
		// kept outside the loop so it can be handed to setSerialPort
		InputStream inputStream = null;

		int maxAttempt = getCreateSerialPortAttempts();
		StringBuilder message = new StringBuilder();
		// A negative limit retries forever; the loop otherwise stops after maxAttempt tries, on
		// success, on interruption, or when the reader stops running.
		for (int attempt=0; maxAttempt<0 || attempt<maxAttempt; attempt++)
		{
			message.setLength(0);

			// The built-in test port needs the device's properties for its zero value.
			serialPort = TestDataDevice.TEST_DATA.equals(portName) ? TestDataDevice.createSerialPort(serialProps)
				: SerialPortFactory.getSerialPortManager().createSerialPort(portName, message);

			// This reports NOT_CONNECTED or NOT_OPEN for the new port, but leaves an existing
			// ERROR status in place.
			updateConnectionStatus(serialPort);

			String messageText;
			if (serialPort != null)
			{
				try
				{
					// Port settings are applied before the stream is taken; any failure closes
					// this port and counts as a failed attempt.
					initSerialPort(serialPort, serialProps);
					inputStream = serialPort.getInputStream();

					message.append(logLabel);
					message.append("serial port created");

					// The registered defaults for the same device key are the reference for
					// deciding whether the baud rate is worth logging.
					ISerialProperties sp = DeviceManager.getInstance().getSerialProperties(serialProps.getKey());

					// log the baud rate when it differs from the device default
					if (serialProps.getBaudRate() != sp.getBaudRate())
					{
						message.append(" (baud rate: ");
						message.append(serialProps.getBaudRate());
						message.append(")");
					}

					messageText = message.toString();
					message.setLength(0);
					logger.info(messageText);
					messageText = null;

					break;
				}
				catch (Exception ex)
				{
					message.append(logLabel);
					message.append("serial port error: ");
					message.append(UtilFns.getMessage(ex));
					messageText = message.toString();
					message.setLength(0);

					updateConnectionStatus(ex);

					UtilFns.closeQuietly(serialPort);
					serialPort = null;
					inputStream = null;

					messageText = null;
				}
			}
			else
			{
				// Any text the factory wrote into message is kept after the "Could not open serial
				// port" prefix.
				if (message.length()!=0)
				{
					message.insert(0, ": ");
				}
				message.insert(0, logLabel+"Could not open serial port");
				messageText = message.toString();
				message.setLength(0);

				updateConnectionStatus(ConnectionStatus.ERROR, messageText);

				messageText = null;
			}

			try
			{
				// A 10 s pause separates attempts; a successful attempt breaks out before reaching
				// it.
				Thread.sleep(10000L);
			}
			catch (InterruptedException ex)
			{
				break;
			}

			if (!isRunning())
			{
				break;
			}
		}

		// A port opened after the reader stopped is closed and null is returned; otherwise it
		// becomes the base input stream.
		if (serialPort != null)
		{
			if (isRunning())
			{
				setSerialPort(serialPort, inputStream);
			}
			else
			{
				UtilFns.closeQuietly(serialPort);
				serialPort = null;
			}
		}

		return serialPort;
	}

	@Override
	protected void done()
	{
		super.done();
		// Releases the port when the task completes.
		setSerialPort(null, null);
	}

	@Override
	public ConnectionStatus getConnectionStatus()
	{
		return _connectionStatus;
	}

	public synchronized int getCreateSerialPortAttempts()
	{
		return _createSerialPortAttempts;
	}

	@Override
	public String getLastErrorMessage()
	{
		return _lastErrorMessage;
	}

	@Override
	public ITimeSample getNextSample(long timeout, int channelIndex) throws InterruptedException
	{
		BlockingQueue<ITimeSample> queue = getQueue(channelIndex);
		if (queue == null)
		{
			return null;
		}

		// A timeout of 0 polls without waiting, a negative timeout blocks until a sample arrives,
		// and a positive one waits that many ms. Null means no sample yet or an invalid channel.
		if (timeout == 0)
		{
			return queue.poll();
		}
		else if (timeout < 0)
		{
			return queue.take();
		}

		return queue.poll(timeout, TimeUnit.MILLISECONDS);
	}

	protected synchronized BlockingQueue<ITimeSample> getQueue(int channelIndex)
	{
		try
		{
			// Any failure, such as queues not created before the first connect or an out-of-range
			// index, yields null.
			return _queueList.get(channelIndex);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public double getSampleInterval()
	{
		// Returns the effective interval after decimation, for example 0.04 s rather than 0.01 s.
		return sampleIntervalMS / 1000.0;
	}

	protected synchronized SerialPort getSerialPort()
	{
		return _serialPort;
	}

	public synchronized ISerialProperties getSerialProperties()
	{
		return _serialProps;
	}

	@Override
	public long getStartTime()
	{
		return startTime;
	}

	/**
	 *
	 * Initialize the serial port, startup serial reader device and
	 * clear its input buffer
	 *
	 * @param serialProps serial port and device properties
	 * @param clearInputFlag true to clear the input buffer
	 * @return true if initialization was successful, false otherwise
	 */
	public boolean init(ISerialProperties serialProps, boolean clearInputFlag)
	{
		// Closing any previous port first leaves the status at NOT_OPEN unless it is already
		// ERROR.
		setSerialPort(null, null);

		int numChannels = serialProps.getNumChannels();

		synchronized (this)
		{
			// The channel count is published even when invalid; zero or a negative count fails
			// initialization.
			_numChannels = numChannels;
		}

		if (numChannels <= 0)
		{
			return false;
		}

		try
		{
			SerialPort serialPort = createSerialPort(serialProps);
			if (serialPort==null)
			{
				return false;
			}

			// Returning true while done lets call see isDone and finish normally.
			if (isDone())
			{
				return true;
			}

			if (isCancelled())
			{
				return false;
			}

			String startupString = serialProps.getStartupString();
			if (!startupString.isEmpty())
			{
				try
				{
					OutputStream out = serialPort.getOutputStream();

					// A non-negative index marks where the start command begins in the startup
					// string.
					int index = SerialUtilFns.indexOfStartCommand(startupString);
					if (index>=0)
					{
						// if data is already coming in, send the shutdown string first
						if (available() > 0)
						{
							boolean written;
							String str = serialProps.getShutdownString();
							if (!str.isEmpty())
							{
								written = SerialUtilFns.writeString(serialProps, out, str);
								if (written)
								{
									Thread.sleep(2000);
								}
							}

							UtilFns.clear(this);
						}

						// After a start command, the final clear is skipped so incoming data is
						// not thrown away.
						clearInputFlag = false;
					}

					// For a positive index, the text before the start command is sent first, the
					// device's reply is logged, and then the rest, from the start command on, is
					// sent.
					if (index>0)
					{
						// send the part before the start command, log the response,
						// then send the rest
						String str = startupString.substring(0, index);
						boolean written = SerialUtilFns.writeString(serialProps, out, str);
						if (written)
						{
							Thread.sleep(2000);

							if (isDone())
							{
								return true;
							}

							if (isCancelled())
							{
								return false;
							}

							try
							{
								StringBuilder sb = new StringBuilder();
								// Drains whatever arrived during the 2 s wait; zero characters are
								// trimmed and the text is escaped before logging.
								while (available() > 0)
								{
									int c = read();
									if (c!=-1)
									{
										sb.append((char)c);
									}
								}

								String s = sb.toString();
								s = UtilFns.trim(s, (char)0);
								s = UtilFns.escapeText(s);
								logger.info("{}Startup response=\"{}\"", logLabel, s);
							}
							catch (Exception ex)
							{
								logger.info("{}Unable to get startup response: {}", logLabel, ex);
							}

							str = startupString.substring(index);
							SerialUtilFns.writeString(serialProps, out, str);
						}
					}
					else
					{
						// With index 0 or below, the whole string is sent at once; only index -1
						// is followed by a 2 s pause.
						boolean written = SerialUtilFns.writeString(serialProps, out, startupString);
						if (written)
						{
							if (index==-1)
							{
								Thread.sleep(2000);
							}
						}
					}
				}
				catch (Exception ex)
				{
				}
			}

			if (clearInputFlag)
			{
				if (isDone())
				{
					return true;
				}

				if (isCancelled())
				{
					return false;
				}

				UtilFns.clear(this);
			}

			// This is the only place CONNECTED is set, and it replaces any earlier ERROR status.
			updateConnectionStatus(ConnectionStatus.CONNECTED, null);
			return true;
		}
		catch (Exception ex)
		{
			logger.warn(logLabel+"init error", ex);
			return false;
		}
	}

	/**
	 * Each setting is written only when it differs from the port's current value; a null port is
	 * ignored.
	 */
	private void initSerialPort(SerialPort serialPort, ISerialProperties serialProps)
	{
		if (serialPort==null)
		{
			return;
		}

		if (serialPort.getReceiveThreshold()!=serialProps.getDataThreshold())
		{
			serialPort.enableReceiveThreshold(serialProps.getDataThreshold());
		}

		if (serialPort.isDTR()!=serialProps.getDTR())
		{
			serialPort.setDTR(serialProps.getDTR());
		}

		if (serialPort.getFlowControlMode()!=serialProps.getFlowControl())
		{
			serialPort.setFlowControlMode(serialProps.getFlowControl());
		}

		if (serialPort.getBaudRate()!=serialProps.getBaudRate() ||
				serialPort.getDataBits()!=serialProps.getDataBits() ||
				serialPort.getStopBits()!=serialProps.getStopBit() ||
				serialPort.getParity()!=serialProps.getParity())
		{
			// This can throw IllegalArgumentException, which setSerialProperties turns into an
			// ERROR status.
			serialPort.setSerialPortParams
				(
					serialProps.getBaudRate(),
					serialProps.getDataBits(),
					serialProps.getStopBit(),
					serialProps.getParity()
				);
		}
	}

	public synchronized void setCreateSerialPortAttempts(int attempts)
	{
		_createSerialPortAttempts = attempts;
	}

	/**
	 * The old port is closed outside the lock; the new port and its stream are then installed
	 * together under it.
	 */
	private final void setSerialPort(SerialPort serialPort, InputStream inputStream)
	{
		// always close the previous serial port
		UtilFns.closeQuietly(getSerialPort());

		synchronized (this)
		{
			_serialPort = serialPort;

			setBaseInputStream(inputStream);
		}

		updateConnectionStatus(serialPort);
	}

	@Override
	public void setSerialProperties(ISerialProperties serialProps)
	{
		// Ignored once the reader is no longer running; null falls back to UNKNOWN.
		if (!isRunning())
		{
			return;
		}

		if (serialProps==null)
		{
			serialProps = ISerialProperties.UNKNOWN;
		}

		serialProps = SerialPropertiesUtils.createSerialProperties(serialProps);
		synchronized (this)
		{
			_serialProps = serialProps;
		}

		try
		{
			// The new settings take effect on the open port immediately.
			initSerialPort(getSerialPort(), serialProps);
		}
		catch (IllegalArgumentException ex)
		{
			updateConnectionStatus(ex);
		}
	}

	public void setStartTime(long time)
	{
		startTime = time;
	}

	public void shutdown(ISerialProperties serialProps)
	{
		if (shutdownSent)
		{
			return;
		}

		// The flag is set before writing, so the close triggered below does not send the shutdown
		// string again.
		shutdownSent = true;

		String shutdownString = serialProps.getShutdownString();
		SerialPort serialPort;
		if (!shutdownString.isEmpty() &&
				(serialPort=getSerialPort())!=null)
		{
			try
			{
				// An already closed port returns early, which also skips closing this stream.
				if (serialPort.isClosed())
				{
					return;
				}

				OutputStream out = serialPort.getOutputStream();

				SerialUtilFns.writeString(serialProps, out, shutdownString);
			}
			catch (Exception ex)
			{
			}
		}

		UtilFns.closeQuietly(this);
	}

	@Override
	public boolean start()
	{
		Thread thread;
		// The check and flag are set under the lock, while the thread itself is started outside
		// it.
		synchronized (this)
		{
			if (!isRunning())
			{
				return false;
			}

			if (_started)
			{
				return true;
			}

			_started = true;

			thread = new Thread(this, "SerialReader"+portName);
		}

		thread.start();

		logger.info("{}Started serial reader", logLabel);
		return true;
	}

	private void updateConnectionStatus(ConnectionStatus connectionStatus, String message)
	{
		// A null message falls back to the status description.
		if (message==null)
		{
			message = connectionStatus.getDescription();
		}

		// Logging happens only when the status or message changes; the message is stored in every
		// case.
		if (_connectionStatus != connectionStatus ||
				!Objects.equals(_lastErrorMessage, message))
		{
			_connectionStatus = connectionStatus;
			Level logLevel = getLogLevel(connectionStatus);
			logger.log(logLevel, "{} {} {}", logLabel, connectionStatus, message);
		}

		_lastErrorMessage = message;
	}

	private void updateConnectionStatus(SerialPort serialPort)
	{
		// The port-based overload maps a present port to NOT_CONNECTED and a missing one to
		// NOT_OPEN.
		if (getConnectionStatus()==ConnectionStatus.ERROR)
		{
			// keep an error status once it is set
			return;
		}

		if (serialPort!=null)
		{
			updateConnectionStatus(ConnectionStatus.NOT_CONNECTED, null);
		}
		else
		{
			updateConnectionStatus(ConnectionStatus.NOT_OPEN, null);
		}
	}

	private void updateConnectionStatus(Throwable ex)
	{
		updateConnectionStatus(ConnectionStatus.ERROR, UtilFns.getMessage(ex));
	}

	private void updateTime()
	{
		// The wall-clock time is kept for the drop check in addSample and the gap check in call;
		// for example, start 1000, index 3 and a 40 ms interval give a sample time of 1120.
		currentTimeMillis = System.currentTimeMillis();
		if (index!=0L)
		{
			// sample time is derived from the start time and the sample count
			time = startTime + (long)(index*sampleIntervalMS);
		}
		else
		{
			time = startTime;
		}
	}
}

/*
 * Forwards miniSEED records to a DataLink server. Producers call processMiniSeedMessage, which
 * queues each record in a bounded deque and never blocks. run, on its own thread, connects first,
 * retrying after retryDelay, then takes one record at a time, converts its stream id and time
 * span, and writes it. A record whose write fails is kept and sent again after reconnecting. stop
 * sets a flag and interrupts the thread blocked in take or sleep, and close releases the client.
 */
package edu.valrotra.epo.jamaseis.datalink;

import com.fendalia.slinkutil.IMiniSeedMessageProcessor;
import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.IStaChaNetLoc;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;
import edu.valrotra.epo.libdali.DataLinkClient;
import edu.valrotra.epo.libdali.DataLinkConst;
import edu.valrotra.epo.libdali.DataLinkUtils;
import edu.valrotra.epo.libdali.IStreamid;

import java.io.Closeable;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.logging.log4j.Logger;

public class DataLinkSender implements Closeable, DataLinkConst,
		IMiniSeedMessageProcessor, Runnable {

	/**
	 * Returns null when no DataLink address is configured, or when init returns false or throws;
	 * in those cases the half-built sender is closed quietly first. A returned sender is
	 * initialised but not yet connected, because run does the connecting.
	 */
	public static DataLinkSender createDataLinkSender(
			ServerOptionsManager options) {
		String addressText = options.getDataLinkAddressText();
		if (addressText.isEmpty()) {
			return null;
		}
		DataLinkSender dls = new DataLinkSender(options);
		try {
			if (dls.dlc.init()) {
				return dls;
			}
		} catch (Exception ex) {
			logger.warn("Could not create DataLink server");
		}
		UtilFns.closeQuietly(dls);
		return null;
	}

	private static final Logger logger = DataLinkUtilFns.getLogger();

	/**
	 * Passed as the acknowledgement flag of every write; nothing in this class ever changes it.
	 */
	private boolean ack = false;

	/**
	 * True from a successful connect until the next close, so close logs "connection closed" once
	 * per connection and run knows when to reconnect.
	 */
	private boolean connectFlag;

	/**
	 * Set along with datastart from the record's timestamps multiplied by 1000 just before each
	 * write.
	 */
	private long dataend;

	private long datastart;

	private final DataLinkClient dlc;

	/**
	 * Capacity comes from the configured queue size; when it is full, new records are dropped
	 * rather than waited for.
	 */
	private final BlockingDeque<IMiniSeedMsg> messageQueue;

	/**
	 * Reset to null before each read, so a record whose data array cannot be read is skipped, not
	 * written.
	 */
	private byte[] packet;

	private final int packetlen = 512;

	/**
	 * Milliseconds slept between failed connection attempts.
	 */
	private final int retryDelay;

	/**
	 * Volatile so the run thread sees a stop() made from another thread.
	 */
	private volatile boolean stopFlag;

	private IStreamid streamid;

	/**
	 * Set by run and cleared by stop, so stop interrupts the worker thread at most once.
	 */
	private volatile Thread _thread;

	private DataLinkSender(ServerOptionsManager serverOptions) {
		this.messageQueue = new LinkedBlockingDeque<>(
				serverOptions.getDataLinkQueueSize());
		this.retryDelay = serverOptions.getDataLinkRetryDelay();
		this.dlc = DataLinkUtilFns.createDataLinkClient(serverOptions,
				DataLinkSender.class);
	}

	@Override
	public void close() {
		this.dlc.close();
		if (this.connectFlag) {
			this.connectFlag = false;
			logger.info("DataLink connection closed");
		}
	}

	public void destroy() {
	}

	private IStreamid getStreamid(IStaChaNetLoc scnl) {
		String locationCode = scnl.getLocationCode();
		// A location code of "--" marks a blank location, so it is sent as the empty string.
		if ("--".equals(locationCode)) {
			locationCode = "";
		}
		IStreamid sid = DataLinkUtils.createStreamid(scnl.getNetworkCode(),
				scnl.getStationCode(), locationCode, scnl.getChannelCode());
		return sid;
	}

	private boolean isStop() {
		// The interrupt check catches a stop that arrives while the thread is outside sleep or
		// take.
		return this.stopFlag || Thread.currentThread().isInterrupted();
	}

	@Override
	public void processMiniSeedMessage(IMiniSeedMsg miniSeedMsg) {
		// offer rather than put, so the producer is never held up; a full queue loses this record
		// with a warning.
		if (!this.messageQueue.offer(miniSeedMsg)) {
			logger.warn("DataLink message queue is full");
		}
	}

	@Override
	public void run() {
		try {
			IMiniSeedMsg miniSeedMsg = null;
			// Recorded so that stop can interrupt this thread.
			this._thread = Thread.currentThread();
			while (!this.isStop()) {

				// Retries until connected; the client is closed after each failure so the next
				// attempt starts fresh. An interrupted sleep only cuts the wait short, and isStop
				// then decides whether to give up.
				while (!this.connectFlag) {
					if (DataLinkUtilFns.connect(this.dlc, true)) {
						this.connectFlag = true;
						logger.info("DataLink connection established");
						break;
					}
					this.close();
					if (this.isStop()) {
						return;
					}
					try {
						Thread.sleep(this.retryDelay);
					} catch (InterruptedException e) {
						// retry the connection
					}
				}

				if (this.isStop()) {
					return;
				}

				// A non-null message here is one whose write failed, so it is resent instead of
				// taking a new one.
				if (miniSeedMsg == null) {
					try {
						// Blocks until a record arrives or the thread is interrupted by stop.
						miniSeedMsg = this.messageQueue.take();
					} catch (InterruptedException e) {
						// the stop check follows
					}
				}

				if (this.isStop()) {
					return;
				}

				this.packet = null;
				try {
					this.packet = miniSeedMsg.getMessageDataArray();
				} catch (Exception ex) {
					logger.warn("Could not get message data array");
				}
				if (this.packet != null) {
					this.streamid = this.getStreamid(miniSeedMsg
							.getStaChaNetLoc());
					// For example, a first timestamp of 1500 is written as 1500000.
					this.datastart = miniSeedMsg.getFirstTimeStamp() * 1000L;
					this.dataend = miniSeedMsg.getLastTimeStamp() * 1000L;
					// The whole record is sent, whatever its length.
					if (this.dlc
							.write(this.packet, this.packet.length, this.streamid,
									this.datastart, this.dataend, this.ack)
							.isError()) {
						// keep the message and reconnect before resending it
						this.close();
						logger.warn("could not send miniSEED data{}",
								miniSeedMsg);
						// Skips clearing miniSeedMsg, so the same record is retried once the
						// connect loop succeeds.
						continue;
					}
				}
				// sent, or unreadable (no data array): either way it is done with
				miniSeedMsg = null;
			}
		} finally {
			// Closing in finally releases the client whether run returns on stop or exits with an
			// exception.
			close();
		}
		this._thread = null;
	}

	public void stop() {
		// The flag is set before the interrupt, so the woken thread's isStop check already sees
		// it.
		this.stopFlag = true;
		Thread thread = this._thread;
		if (thread != null) {
			this._thread = null;
			thread.interrupt();
		}
	}
}

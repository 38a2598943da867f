/*
 * Creates SeedLink data streams on demand, one connection per station ID, and retires them when
 * they stop receiving data. getStream builds a stream with placeholder station details and
 * attaches a SeedLinkConnection to it through its StreamInfo. It then runs the connection on a
 * bounded pool and records the stream in theStreams and in the snapshot list streamList. A
 * watchdog thread, started by start, wakes every minute and hands idle streams to stopStream,
 * which closes the connection and rebuilds streamList. getStream, getStreams and stopStream share
 * the instance lock, and stop ends the watchdog, closes every stream and shuts the pool down.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.BitFlags;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.StreamType;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * Manages SeedLink data streams
 */
public class StreamManagerSeedLink implements Runnable, StreamManager, TextConstants, TimeConstants {

    private static final Logger logger = Protocol.getLogger();

    private static final String LOG_PREFIX = "StreamManagerSeedLink: ";

    private static class SeedLinkStreamInfo
            extends StreamInfo {
        /**
         * Kept here so stopStream can find and close the connection when it has only the Stream.
         */
        private SeedLinkConnection seedLinkConnection;

        /**
         *
         * @param sta
         *            station name
         * @param loc
         *            location
         * @param key
         *            unique ID
         * @param deviceType
         * @param latitude
         * @param longitude
         * @param elevation
         * @param password
         * @param sensor
         *            stream type
         * @param startTime
         * @param endTime
         */
        public SeedLinkStreamInfo(final String sta, final String loc,
                                  final String key, final int deviceType, final float latitude,
                                  final float longitude, final double elevation, final String password,
                                  final StreamType sensor, final long startTime, final long endTime) {
            super(sta, loc, key, deviceType, latitude, longitude, elevation, password, sensor, startTime,
                  endTime);
        }

        public synchronized SeedLinkConnection getSeedLinkConnection() {
            return this.seedLinkConnection;
        }

        /**
         * Set the SeedLink connection object to be closed when the stream
         * shuts down.
         *
         * @param seedLinkConnection
         *            to be closed later
         */
        public synchronized void setSeedLinkConnection(
                final SeedLinkConnection seedLinkConnection) {
            this.seedLinkConnection = seedLinkConnection;
        }
    }

    /**
     * One Date object is reused for all requests: getStream overwrites its time with the requested
     * start before passing it to init.
     */
    private final Date beginDate;

    private final Date endDate;

    /**
     * Set by stop, and checked together with the watchdog thread's interrupt flag in isTerminated.
     */
    private volatile boolean _terminateFlag;
    private final ThreadPoolExecutor pool;
    private final int receiverSeedLinkMaxNumStreams;
    private final ServerOptionsManager serverOptions;
    private final AddressInfo sladdr;
    /**
     * Snapshot of the values in theStreams, replaced as a whole on each add or remove; its size is
     * what the maximum-stream check counts. It starts as the immutable empty list.
     */
    private List<Stream> streamList;
    private final Map<String, Stream> theStreams;
    /**
     * Watchdog that runs run(). It is created unstarted and started by start, and a Thread cannot
     * be started twice.
     */
    private final Thread thread;

    public StreamManagerSeedLink(final ServerOptionsManager serverOptions) {
        this.beginDate = new Date();
        this.endDate = null;
        this.sladdr = JamaseisOptions.getInstance().getSeedLinkAddress();
        this.serverOptions = serverOptions;
        this.receiverSeedLinkMaxNumStreams = serverOptions.getReceiverSeedLinkMaxNumStreams();
        this.theStreams = StreamManagerFactory.createMap(this.receiverSeedLinkMaxNumStreams, 0.75F,
                0);
        this.streamList = Collections.emptyList();

        final int maxThreads = serverOptions.getStreamsThreadsMax();
        final RejectedExecutionHandler handler = new RejectedExecutionHandler() {

            public void rejectedExecution(final Runnable r,
                                          final ThreadPoolExecutor executor) {
                Protocol.getLogger().warn("Task {} rejected from {}", r,
                                          executor);
                throw new RejectedExecutionException("Task rejected: " + r);
            }
        };
        // Fixed-size pool with a hand-off queue, so tasks never wait. Once maxThreads connections
        // are running, each further execute goes to the handler, which logs and throws.
        this.pool = new ThreadPoolExecutor(maxThreads,
                                           maxThreads,
                                           0L,
                                           TimeUnit.MILLISECONDS,
                                           new SynchronousQueue<Runnable>(),
                                           Executors.defaultThreadFactory(),
                                           handler);

        this.thread = new Thread(this);
    }

    public ServerOptionsManager getServerOptions() {
        return this.serverOptions;
    }

    public synchronized Stream getStream(final String nsl, final long startTime) {
        Stream stream = this.theStreams.get(nsl);
        if (stream == null) {
            // Once the snapshot holds the configured maximum, a request for a new station gets
            // null, while existing stations are still returned.
            if (this.streamList.size() >= this.receiverSeedLinkMaxNumStreams) {
                logger.warn("{}ignored request for new stream: {}", LOG_PREFIX, nsl);
                return stream;
            }
            logger.info("{}request for new stream: {}", LOG_PREFIX, nsl);
            SeedLinkConnection seedLinkConnection = null;
            // Any exception from here on, including a rejected pool task, lands in the catch
            // below: the connection is closed, null is returned and nothing is stored.
            try {
                final StaChaNetLoc scnl = new StaChaNetLoc(nsl);

                // station details are not known, placeholder values are used
                final SeedLinkStreamInfo sinf = new SeedLinkStreamInfo(
                        nsl, "", nsl,
                        255,
                        0.0F, 0.0F, 0.0,
                        "",
                        StreamType.REMOTE,
                        0L,
                        0L);
                final long backfillAmount = this.serverOptions.getReceiverSeedLinkBackFillAmount();
                stream = new Stream(sinf, this.serverOptions, backfillAmount, null);
                seedLinkConnection = new SeedLinkConnection(stream, this.sladdr);
                // This has to happen before the connection is run, so that a later stopStream can
                // reach it.
                sinf.setSeedLinkConnection(seedLinkConnection);
                // A start time of zero or less passes null as the begin date; a positive one is
                // written into the shared beginDate.
                if (startTime > 0L) {
                    this.beginDate.setTime(startTime);
                    seedLinkConnection.init(scnl, this.beginDate, this.endDate);
                } else {
                    seedLinkConnection.init(scnl, null, this.endDate);
                }
                // When all pool threads are busy the rejection handler throws, so the stream is
                // neither marked connected nor stored.
                this.pool.execute(seedLinkConnection);
                stream.setConnected(true);
                logger.info("{}created SeedLink connection for stream: {}", LOG_PREFIX, nsl);
                // The stream is stored only after its connection is running, and the list is
                // rebuilt from all map values so that callers of getStreams see a new list.
                this.theStreams.put(nsl, stream);
                this.streamList = StreamManagerImp.getStreamList(this.theStreams.values());
            } catch (final Exception ex) {
                UtilFns.closeQuietly(seedLinkConnection);
                stream = null;
                logger.warn("{}could not create SeedLink connection for stream: {}\n{}", LOG_PREFIX, nsl, ex);
            }
        } else {
            logger.info("{}request for existing stream: {}", LOG_PREFIX, nsl);
        }

        return stream;
    }

    /**
     * Returns the current snapshot reference, which callers may iterate while stopStream assigns a
     * replacement to the field.
     */
    public synchronized List<Stream> getStreams() {
        return this.streamList;
    }

    public List<Stream> getStreams(final BitFlags streamTypeBitFlags,
                                   final List<Stream> list) {
        // Filtering is delegated to the local manager's static helper, with this manager passed in
        // as the source.
        return StreamManagerImp.getStreams(this, streamTypeBitFlags, list);
    }

    public synchronized String init() // returns null or an error message
    {
        return null;
    }

    private boolean isTerminated() {
        return this._terminateFlag || this.thread.isInterrupted();
    }

    // Closes streams that have not received data within the timeout
    public void run() {
        // Example: a setting of 5 gives 300000 ms. A setting of zero or less disables the
        // watchdog, and run returns so the thread ends at once.
        final long timeout = 1000L * 60L *
            this.serverOptions.getReceiverSeedLinkTimeoutMinutes();
        if (timeout <= 0) {
            return;
        }
        try {
            while (!isTerminated()) {
                // Checks run once a minute, so an idle stream is stopped between the timeout and
                // about one minute after it.
                Thread.sleep(1000L * 60L);
                if (isTerminated()) {
                    break;
                }
                // Reads the snapshot under the lock and then iterates it without the lock;
                // stopStream assigns a new list to the field rather than changing this one.
                final List<Stream> streams = getStreams();
                if (streams.size() == 0) {
                    continue;
                }
                final long curTime = System.currentTimeMillis();
                final long timeoutTime = curTime - timeout;
                for (final Stream stream : streams) {
                    if (isTerminated()) {
                        break;
                    }
                    final long lastReceived = stream.getLastReceived();
                    // Streams that have never received data (zero) are kept. Example with a 300000
                    // ms timeout: at curTime 1000000 the cutoff is 700000, so a stream last fed at
                    // 650000 is stopped and one fed at 720000 is kept; a stream exactly at the
                    // cutoff is stopped.
                    if (lastReceived == 0L || timeoutTime < lastReceived) {
                        continue;
                    }
                    stopStream(stream);
                }
            }
        } catch (final InterruptedException ex) {
            // terminate
        } catch (final Exception ex) {
            logger.warn("{}unexpected error", LOG_PREFIX, ex);
        }
    }

    public void start() {
        this.thread.start();
    }

    public void stop() {
        // The flag and the interrupt both end the watchdog: the interrupt breaks the one-minute
        // sleep, and the flag is seen at the next check.
        this._terminateFlag = true;
        this.thread.interrupt();
        // Walks the snapshot taken before any removals. shutdown then refuses new connection tasks
        // and lets the running ones finish.
        for (final Stream stream : getStreams()) {
            stopStream(stream);
        }
        this.pool.shutdown();
    }

    private synchronized void stopStream(final Stream stream) {
        final StreamInfo streamInfo = stream.getStreamInfo();
        SeedLinkConnection seedLinkConnection;
        // If the info is not the SeedLink subclass, or it carries no connection, the stream is
        // only logged here but is still removed below.
        if (streamInfo instanceof SeedLinkStreamInfo &&
                null != (seedLinkConnection =
                ((SeedLinkStreamInfo) streamInfo).getSeedLinkConnection())
                ) {
            seedLinkConnection.close();
        } else {
            logger.warn("{}could not close SeedLink connnection: {}", LOG_PREFIX, streamInfo.getUniqueId());
        }
        final Collection<Stream> values = this.theStreams.values();
        // Removing through the values view deletes the map entry that holds this stream; it
        // returns false if the stream was already removed, for example by both the watchdog and
        // stop.
        if (values.remove(stream)) {
            logger.info("{}Removed stream: {}", LOG_PREFIX, streamInfo.getUniqueId());
            final int size = this.theStreams.size();
            // An empty map goes back to the immutable empty list instead of building a new one.
            if (size == 0) {
                this.streamList = Collections.emptyList();
            } else {
                this.streamList = StreamManagerImp.getStreamList(values);
            }
        } else {
            logger.warn("{}Could not remove stream: {}", LOG_PREFIX, streamInfo.getUniqueId());
        }
    }
}

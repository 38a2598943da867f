/*
 * Command-line program that relays SeedLink data for each station configured in an options file.
 * main configures logging, parses the arguments, builds one sender per configured SCNL and starts
 * them one second apart on a shared cached thread pool. Each sender joins a SeedLink client to a
 * SenderConnection through an anonymous IDataSource. The client thread puts segments into a
 * bounded input queue, and waitForData and getAllSince move them into a bounded output queue that
 * the connection reads. The client starts from start() when a begin or end date is known;
 * otherwise it starts on the first waitForData call, from the time passed in.
 */
package edu.valrotra.epo.jamaseis.network.sender;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.SourceProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datamanager.Segment;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.slclient.SeedLinkClient;
import edu.valrotra.epo.jamaseis.streamview.IDataSource;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class SeedLinkSender implements TextConstants {

    /**
     * Log4j Logger
     */
    private static final Logger logger = JamaseisLog.getLogger(
        SeedLinkSender.class);

    /**
     * Looked up relative to the working directory. If it is missing or unreadable, the default
     * logging setup is used instead.
     */
    public static final String SENDER_LOG_CONFIG_FILENAME = "senderLogConfig.xml";

    public static final String VERSION_INFO = "SeedLinkSender Version 1.10.0.52";

    /**
     * Main program
     *
     * @param args
     */
    public static void main(final String[] args) {

        // Configure Log4j since it is not configured by default.
        File senderLogConfigFile = null;
        // If the file can't be read or the check throws, the reference is set to null, which
        // selects the default configuration below.
        try {
            senderLogConfigFile = new File(SENDER_LOG_CONFIG_FILENAME);
            if (senderLogConfigFile.canRead()) {
                JamaseisLog.configureLogger(senderLogConfigFile.getName());
            } else {
                senderLogConfigFile = null;
            }
        } catch (final Exception ex) {
            senderLogConfigFile = null;
        }
        if (senderLogConfigFile == null) {
            JamaseisLog.configureLogger();
        }

        File file = new File("options.props");
        Date beginDate = null;
        Date endDate = null;
        try {
            // Options that take a value consume the next argument. A trailing -f, -t or -e with no
            // value throws an index exception, which the catch below turns into the usage text and
            // exit code -1.
            int optind = 0;
            while (optind < args.length) {
                final String arg = args[optind++];
                if (arg.equalsIgnoreCase("-v")) {
                    System.out.println(VERSION_INFO);
                    return;
                } else if (arg.equalsIgnoreCase("-h")) {
                    printUsage();
                    return;
                } else if (arg.equalsIgnoreCase("-f")) {
                    file = new File(args[optind++]);
                } else if (arg.equalsIgnoreCase("-t")) {
                    beginDate = UtilFns.parseDate(args[optind++]);
                } else if (arg.equalsIgnoreCase("-e")) {
                    endDate = UtilFns.parseDate(args[optind++]);
                } else {
                    logger.warn("Unknown option: {}", arg);
                    System.exit(-1);
                    return;
                }
            }
            // The options file is checked only after all arguments are parsed, so a later -f
            // replaces an earlier one.
            if (!file.canRead()) {
                logger.warn("cannot read options file: {}", file);
                printUsage();
                System.exit(1);
                return;
            }
        } catch (final Exception ex) {
            logger.warn("invalid command line arguments: {}", ex.getMessage());
            printUsage();
            System.exit(-1);
        }

        final SeedLinkSenderOptionsManager optionsManager = new SeedLinkSenderOptionsManager(
            file);
        // An empty result can also mean a duplicate SCNL or a missing password. In either case no
        // sender is started.
        final IStaChaNetLoc[] scnls = optionsManager.getScnls();
        if (scnls.length == 0) {
            printUsage();
            return;
        }
        final ExecutorService executorService = Executors.newCachedThreadPool();
        final SeedLinkSender[] seedLinkSenders = new SeedLinkSender[scnls.length];
        // Indexes start at 1 because the option keys are numbered from 1, for example
        // "1.latitude".
        for (int index = 1; index <= scnls.length; ++index) {
            final IStaChaNetLoc scnl = scnls[index - 1];
            final IDeviceProperties deviceType = optionsManager.getDeviceType(
                index);
            final double elevation = optionsManager.getElevation(index);
            final float latitude = optionsManager.getLatitude(index);
            final String location = optionsManager.getLocation(index);
            final float longitude = optionsManager.getLongitude(index);
            final String password = optionsManager.getPassword(index);
            // The SCNL's unique ID is passed as both of the first two properties.
            final ISourceProperties sourceProperties = new SourceProperties(
                scnl.getUniqueId(), scnl.getUniqueId(), location, latitude,
                longitude, deviceType, false, false, elevation, password);
            final SeedLinkSender seedLinkSender = new SeedLinkSender(
                optionsManager, sourceProperties, executorService);
            // Dates are set only when given on the command line. If both stay null, the client is
            // started later from the connection's own last timestamp.
            if (beginDate != null) {
                seedLinkSender.beginDate = beginDate;
            }
            if (endDate != null) {
                seedLinkSender.endDate = endDate;
            }
            seedLinkSenders[index - 1] = seedLinkSender;
        }
        for (int i = 0; i < seedLinkSenders.length; ++i) {
            final SeedLinkSender seedLinkSender = seedLinkSenders[i];
            try {
                // Starts are staggered. For example, three senders start at about 0, 1 and 2
                // seconds.
                if (i > 0) {
                    Thread.sleep(1000);
                }
                seedLinkSender.start();
            } catch (final Exception ex) {
                logger.warn("Error starting senders", ex);
                System.exit(-2);
            }
        }
        // On JVM exit, every sender is closed first so its isWanted turns false, and then
        // shutdownNow interrupts the pool threads that are still blocked.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                for (final SeedLinkSender seedLinkSender : seedLinkSenders) {
                    seedLinkSender.close();
                }
                executorService.shutdownNow();
            }
        });
    }

    /** Start Timestamp */
    private Date beginDate;

    /** End Timestamp */
    private Date endDate;

    /** Executor service */
    private final ExecutorService executorService;

    /** Seed link client */
    private final SeedLinkClient seedLinkClient;

    /** Input queue */
    private final BlockingQueue<Segment> segmentInputQueue = new ArrayBlockingQueue<Segment>(
        64, true);

    /** Output queue */
    private final BlockingQueue<Segment> segmentOutputQueue = new ArrayBlockingQueue<Segment>(
        256, true);

    /** Sender connection */
    private final SenderConnection senderConnection;

    /** Shutdown flag */
    private volatile boolean shutdownFlag;

    /** Source properties */
    private ISourceProperties sourceProperties;

    /** Usage */
    public static final void printUsage() {
        System.out.println(
            "Usage:\n\njava [-cp classpath] " + SeedLinkSender.class.getName()
                + " [options]\n\n"
                + " -v                report program version\n"
                + " -f options.props  specifies the name of the options properties file (default is options.props)\n"
                + " -h                show this usage message\n"
                + " -t begintime      sets a beginning time for the initiation of data transmission (year,month,day,hour,minute,second)\n"
                + " -e endtime        sets an end time for windowed data transmission (year,month,day,hour,minute,second)\n");
    }

    /**
     * @param options
     * @param sourceProperties
     * @param executorService
     */
    public SeedLinkSender(
            final Options options,
            final ISourceProperties sourceProperties,
            final ExecutorService executorService) {
        this.sourceProperties = sourceProperties;
        this.executorService = executorService;
        // Adapter through which SenderConnection pulls this sender's data and status.
        final IDataSource dataSource = new IDataSource() {

            private volatile boolean isConnected;

            @Override
            public Iterable<Segment> getAllSince(final long lastTime) {
                try {
                    // Peeks, offers, and removes only after a successful offer, so a segment that
                    // does not fit in the full output queue stays at the head of the input queue
                    // for the next call.
                    for (Segment segment; (segment = SeedLinkSender.this.segmentInputQueue.peek()) != null;) {
                        if (!SeedLinkSender.this.segmentOutputQueue.offer(
                            segment)) {
                            break;
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("getAllSince: {}", segment);
                        }
                        SeedLinkSender.this.segmentInputQueue.remove();
                    }
                } catch (final Exception ex) {
                }
                return SeedLinkSender.this.segmentOutputQueue;
            }

            @Override
            public Options getOptions() {
                return options;
            }

            @Override
            public ISourceProperties getSourceProperties() {
                return sourceProperties;
            }

            @Override
            public String getSourceType() {
                return "SeedLink";
            }

            @Override
            public String getUniqueId() {
                return sourceProperties.getUniqueId();
            }

            @Override
            public boolean isNetworkConnected() {
                return this.isConnected;
            }

            @Override
            public boolean isWanted() {
                // Turns false after close() or once the client reports it is killed. Both the
                // connection loop and segmentHandler stop on this.
                return !SeedLinkSender.this.shutdownFlag
                    && !SeedLinkSender.this.seedLinkClient.isKilled();
            }

            @Override
            public void registerSamplesSent(final int quantity) {
            }

            @Override
            public void setNetworkConnected(final boolean isConnected) {
                this.isConnected = isConnected;
            }

            @Override
            public void waitForData(
                    final long lastTime,
                    final long timeout) {
                // Lazy start, done only when no dates were given. Setting beginDate here makes the
                // condition false on later calls, so the client is initialised and submitted only
                // once.
                if (SeedLinkSender.this.beginDate == null
                        && SeedLinkSender.this.endDate == null) {
                    SeedLinkSender.this.beginDate = new Date(lastTime);
                    SeedLinkSender.this.seedLinkClient.init(sourceProperties,
                        SeedLinkSender.this.beginDate,
                        SeedLinkSender.this.endDate);
                    executorService.submit(SeedLinkSender.this.seedLinkClient);
                }
                Segment segment;
                // Discard obsolete output segments.
                while ((segment = SeedLinkSender.this.segmentOutputQueue.peek()) != null
                        && segment.getLastTimeStamp() <= lastTime) {
                    SeedLinkSender.this.segmentOutputQueue.remove();
                }
                try {
                    // A newer segment is already waiting in the output queue, so there is nothing
                    // to wait for.
                    if (segment != null) {
                        return;
                    }
                    for (;;) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("waitForData({}) ...",
                                new Date(lastTime));
                        }
                        // A timeout of zero or less blocks on the input queue with no limit. A
                        // positive timeout polls the input queue and returns if nothing arrives
                        // in time.
                        if (timeout <= 0) {
                            segment = SeedLinkSender.this.segmentInputQueue.take();
                        } else {
                            segment = SeedLinkSender.this.segmentInputQueue.poll(
                                timeout, TimeUnit.MILLISECONDS);
                            if (segment == null) {
                                return;
                            }
                        }
                        // Stale input segments are skipped. When the sender is no longer wanted,
                        // the loop also exits, and the current segment is still queued before
                        // returning.
                        if (!isWanted() || segment.getLastTimeStamp() > lastTime) {
                            break;
                        }
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("waitForData({}): {}",
                            new Date(segment.getLastTimeStamp()), segment);
                    }
                    // Blocks while the output queue holds 256 segments.
                    SeedLinkSender.this.segmentOutputQueue.put(segment);
                } catch (final Exception ex) {
                    // Any failure, including an interrupt during take, poll or put, shuts this
                    // sender down.
                    SeedLinkSender.this.close();
                }
            }
        };
        // The subclass routes every received segment into the input queue.
        this.seedLinkClient = new SeedLinkClient(options.getSeedLinkAddress()) {

            @Override
            public boolean segmentHandler(final Segment segment) {
                try {
                    if (logger.isTraceEnabled()) {
                        logger.trace("input: {}", segment);
                    }
                    // Blocks while 64 segments are pending, which holds the client back until
                    // waitForData or getAllSince drains the queue.
                    SeedLinkSender.this.segmentInputQueue.put(segment);
                    // Reports true once the data source is no longer wanted, or when the put
                    // fails.
                    return !dataSource.isWanted();
                } catch (final Exception ex) {
                    return true;
                }
            }
        };
        // Built last because it needs the finished data source. It runs only when start() submits
        // it.
        this.senderConnection = new SenderConnection(dataSource);
    }

    /**
     * Setting the flag first makes isWanted false before the client is closed, so the connection
     * loop and segmentHandler stop.
     */
    public void close() {
        this.shutdownFlag = true;
        this.seedLinkClient.close();
    }

    /**
     * @return the beginDate
     */
    public Date getBeginDate() {
        return this.beginDate;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return this.endDate;
    }

    /**
     * @param beginDate the beginDate to set
     */
    public void setBeginDate(final Date beginDate) {
        this.beginDate = beginDate;
    }

    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    /**
     * With a begin or end date known, the client starts at once with that window. Otherwise only
     * the connection is submitted, and waitForData starts the client. Each call submits the tasks
     * again.
     */
    public void start() {
        if (this.beginDate != null || this.endDate != null) {
            this.seedLinkClient.init(this.sourceProperties, this.beginDate,
                this.endDate);
            this.executorService.submit(this.seedLinkClient);
        }
        this.executorService.submit(this.senderConnection);
    }

}

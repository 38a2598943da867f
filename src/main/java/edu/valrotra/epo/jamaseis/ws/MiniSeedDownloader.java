/*
 * Downloads miniSEED waveform data for one channel and time window from a data select web service
 * and passes each returned message to a processor. main parses the command line and loads the
 * server configuration. It then picks a processor: MiniSeedMessageManager when a miniSEED
 * directory is configured, otherwise one that prints each message. Finally it calls add and then
 * fetch. An instance holds one WaveformCriteria, which add fills and fetch sends, together with
 * the processor, to DataSelectService, so add must be called before fetch.
 */
package edu.valrotra.epo.jamaseis.ws;

import com.fendalia.slinkutil.ILogger;
import com.fendalia.slinkutil.IMiniSeedMessageProcessor;
import com.fendalia.slinkutil.IMiniSeedMsg;
import com.fendalia.slinkutil.IStaChaNetLoc;

import edu.valrotra.dmc.criteria.WaveformCriteria;
import edu.valrotra.dmc.service.DataSelectService;
import edu.valrotra.epo.jamaseis.common.StaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedLogger;
import edu.valrotra.epo.jamaseis.miniseed.MiniSeedMessageManager;
import edu.valrotra.epo.jamaseis.server.ServerOptionsManager;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class MiniSeedDownloader implements TextConstants {
  private static final ILogger logger = MiniSeedLogger.getLogger();
  public static final String VERSION_INFO = "MiniSeedDownloader Version 1.12.0.048";

  public static void printUsage() {
    System.out.println("Usage:\n\njava [-cp classpath] " + MiniSeedDownloader.class.getName()
        + " NN_SSSSS_LL_CC begin end [options]\n\n"
        + "NN_SSSSS_LL_CC     NetworkCode_StationCode_LocationCode_ChannelCode\n"
        + "-criteria NN_SSSSS_LL_CC     criteria NetworkCode_StationCode_LocationCode_ChannelCode\n"
        + " -v                report program version\n"
        + " -f server.cfg     specifies the name of the server configuration file (default is server.cfg)\n"
        + " -h                show this usage message\n");
  }

  public static void main(final String[] args) {
    JamaseisLog.configureLogger();
    File file = new File("server.cfg");
    IStaChaNetLoc scnlObj = null;
    IStaChaNetLoc criteriaScnlObj = null;
    Date beginDate = null;
    Date endDate = null;
    // Options are matched case-insensitively and are tested before the positional arguments. The
    // positionals are taken in order: channel code, begin date, end date. A missing value after
    // -criteria or -f raises an index exception, which the generic catch turns into a usage
    // message and exit -1.
    int optind = 0;
    try {
      while (optind < args.length) {
        String arg = args[optind++];
        if (arg.equalsIgnoreCase("-v")) {
          System.out.println(VERSION_INFO);
          return;
        }

        if (arg.equalsIgnoreCase("-h")) {
          printUsage();
          return;
        }

        if (arg.equalsIgnoreCase("-criteria")) {
          arg = args[optind++];
          criteriaScnlObj = new StaChaNetLoc(arg);
          if (!StaChaNetLoc.isValid(criteriaScnlObj, true)) {
            logger.usrMsgWarning("Invalid criteria station, channel, network, location: " + arg);
            printUsage();
            System.exit(-1);
          }
          continue;
        }

        if (arg.equalsIgnoreCase("-f")) {
          file = new File(args[optind++]);
          continue;
        }

        // Any argument after the three positionals falls through to the unknown-option exit.
        if (scnlObj == null) {
          scnlObj = new StaChaNetLoc(arg);
          if (!StaChaNetLoc.isValid(scnlObj)) {
            logger.usrMsgWarning("Invalid station, channel, network, location: " + arg);
            printUsage();
            System.exit(-1);
          }
          continue;
        }

        if (beginDate == null) {
          // UtilFns.parseDate reports a bad date as a ParseException, which the catch below prints
          // with its error offset.
          beginDate = UtilFns.parseDate(arg);
          logger.usrMsgInfo("beginDate (" + arg + "): " + beginDate.getTime());
          continue;
        }

        if (endDate == null) {
          endDate = UtilFns.parseDate(arg);
          logger.usrMsgInfo("endDate (" + arg + "): " + endDate.getTime());
          continue;
        }

        logger.usrMsgWarning("Unknown option: " + arg);
        System.exit(-1);
        return;
      }
      // Missing positionals print the usage and return with a normal exit status, while an
      // unreadable configuration file exits with status 1.
      if (endDate == null || beginDate == null || scnlObj == null) {
        // exit if nothing to do
        printUsage();
        return;
      } else if (!file.canRead()) {
        logger.usrMsgWarning("cannot read options file: " + file);
        printUsage();
        System.exit(1);
        return;
      }
    } catch (final ParseException ex) {
      logger.usrMsgWarning(ex.getMessage() + " at offset " + ex.getErrorOffset());
      printUsage();
      System.exit(-1);
      return;
    } catch (final Exception ex) {
      ex.printStackTrace();
      logger.usrMsgWarning("invalid command line arguments: " + ex.getMessage());
      printUsage();
      System.exit(-1);
      return;
    }
    final ServerOptionsManager serverOptions = new ServerOptionsManager(file);
    final String miniseedDirectory = serverOptions.getMiniseedDirectory();
    // Force miniseed store max age to zero.
    serverOptions.miniseedStoreMaxAgeDays.setValue("0");
    IMiniSeedMessageProcessor miniSeedMessageProcessor;
    // With no miniSEED directory configured, messages are only printed to standard output and
    // nothing is stored.
    if (!UtilFns.isEmpty(miniseedDirectory)) {
      // The manager is built from the positional channel code even when -criteria supplies the
      // code that is actually requested.
      miniSeedMessageProcessor = new MiniSeedMessageManager(scnlObj, serverOptions);
    } else {
      miniSeedMessageProcessor = new IMiniSeedMessageProcessor() {
        @Override
        public void processMiniSeedMessage(final IMiniSeedMsg miniSeedMsg) {
          System.out.println(miniSeedMsg);
        }
      };
    }

    final MiniSeedDownloader md = new MiniSeedDownloader(miniSeedMessageProcessor);
    // A -criteria code replaces the positional code in the request. Both forms use the same begin
    // and end dates.
    if (criteriaScnlObj != null) {
      md.add(criteriaScnlObj.getNetworkCode(), criteriaScnlObj.getStationCode(), criteriaScnlObj.getLocationCode(),
          criteriaScnlObj.getChannelCode(), beginDate, endDate);
    } else {
      md.add(scnlObj.getNetworkCode(), scnlObj.getStationCode(), scnlObj.getLocationCode(), scnlObj.getChannelCode(),
          beginDate, endDate);
    }
    try {
      md.fetch();
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }

  private final WaveformCriteria criteria = new WaveformCriteria();
  private DataSelectService dataSelectService;
  private final IMiniSeedMessageProcessor miniSeedMessageProcessor;

  public MiniSeedDownloader(final IMiniSeedMessageProcessor miniSeedMessageProcessor) {
    this.miniSeedMessageProcessor = miniSeedMessageProcessor;
    // Asks the criteria for the longest segment only, a setting that applies to every later fetch.
    criteria.setLongestSegmentOnly(true);
    dataSelectService = new DataSelectService();
    dataSelectService.setAppName("jAmaseis");
  }

  /**
   * Passes one channel and time window to the shared criteria. It must be called before fetch for
   * that window to be requested.
   */
  public void add(final String network, final String station, final String location, final String channel,
      final Date start, final Date end) {
    this.criteria.add(network, station, location, channel, start, end);
  }

  public void fetch() throws Exception {
    // The service runs the request described by the criteria as filled by add and delivers the
    // returned messages to the processor. Any failure propagates to the caller.
    dataSelectService.fetch(miniSeedMessageProcessor, criteria);
  }

  /**
   * Returns the live criteria object, so changes made through it affect the next fetch.
   */
  public WaveformCriteria getWaveformCriteria() {
    return this.criteria;
  }
}

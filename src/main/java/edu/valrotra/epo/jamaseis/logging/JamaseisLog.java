/*
 * Sets up log4j logging for the application: a rolling file in the data location directory and,
 * when a display is available, the log text area, both attached to every configured logger and to
 * the root logger. configureLogger(boolean) first checks that the directory can be written. It
 * then captures standard error while the appenders are built, redirects System.err and System.out
 * into the root logger through LogOutputStream, and logs anything captured during setup. The other
 * overloads set the root level or load a properties file, and getLevel maps java.util.logging
 * levels onto log4j levels.
 */
package edu.valrotra.epo.jamaseis.logging;

import edu.valrotra.epo.jamaseis.UI.LogTextArea;
import edu.valrotra.epo.jamaseis.common.UtilConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.apache.logging.log4j.core.layout.PatternLayout;

public final class JamaseisLog {
	public static final String defaultConfigFilename = "clientLogConfig.properties";
	
	/**
	 * Holds System.err as it was when this class loaded, so configureLogger can put it back after
	 * capturing setup output; out does the same for System.out.
	 */
	public static final PrintStream err;  // late initialization

	/**
	 * When true, configureLogger builds a fresh configuration with an INFO root; when false, it
	 * keeps the current configuration, sets its root to INFO and strips the root's existing
	 * appenders.
	 */
	private static boolean initRootLogger = false;  // set to true to initialize root logger

	/**
	 * Several JUL levels collapse onto one log4j level (CONFIG and FINE to DEBUG, FINER and FINEST
	 * to TRACE), and SEVERE maps to FATAL rather than ERROR.
	 */
	private static final Map<Level, org.apache.logging.log4j.Level> LEVEL_MAP;

	/**
	 * ISO8601 timestamp in GMT, then the level, then the message and a newline.
	 */
	private static final String LOGGER_PATTERN = "%d{ISO8601}{GMT} %p - %m%n";

	public static final String LOGGER_PROPERTIES_CONFIG_FILE_KEY = "log4j2.configurationFile";

	public static final PrintStream out;  // late initialization

	static {
		err = System.err;
		out = System.out;
		{
			Map<Level, org.apache.logging.log4j.Level> lm = new HashMap<Level, org.apache.logging.log4j.Level>(9);
			lm.put(Level.ALL, org.apache.logging.log4j.Level.ALL);
			lm.put(Level.SEVERE, org.apache.logging.log4j.Level.FATAL);
			lm.put(Level.WARNING, org.apache.logging.log4j.Level.WARN);
			lm.put(Level.INFO, org.apache.logging.log4j.Level.INFO);
			lm.put(Level.CONFIG, org.apache.logging.log4j.Level.DEBUG);
			lm.put(Level.FINE, org.apache.logging.log4j.Level.DEBUG);
			lm.put(Level.FINER, org.apache.logging.log4j.Level.TRACE);
			lm.put(Level.FINEST, org.apache.logging.log4j.Level.TRACE);
			lm.put(Level.OFF, org.apache.logging.log4j.Level.OFF);
			LEVEL_MAP = Collections.unmodifiableMap(lm);
		}
	}

	/**
	 * Only sets the root level to INFO; it attaches no appenders.
	 */
	public static void configureLogger() {
		configureLogger(org.apache.logging.log4j.Level.INFO);
	}

	public static void configureLogger(boolean logStandardFlag) {
		final File dataLocationDir = JamaseisOptions.getInstance().getDataLocation();
		final UtilConstants.DirWriteFailure dirWriteFailure = UtilFns.canWriteDir(dataLocationDir);
		// An unwritable data directory leaves the logging configuration and the standard streams
		// unchanged.
		if (dirWriteFailure != UtilConstants.DirWriteFailure.NONE) {
			return;
		}

		final ByteArrayOutputStream byteArrayOutputStream;
		// Standard error goes into a buffer while the appenders are built, so messages printed
		// during setup can be logged afterwards instead of going to the console.
		if (logStandardFlag) {
			byteArrayOutputStream = new ByteArrayOutputStream();
			System.setErr(new PrintStream(byteArrayOutputStream));
		} else {
			byteArrayOutputStream = null;
		}

		if (initRootLogger) {
			final ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
			final RootLoggerComponentBuilder rootLoggerBuilder = builder.newRootLogger(org.apache.logging.log4j.Level.INFO);
			builder.add(rootLoggerBuilder);
			final BuiltConfiguration builtConfig = builder.build();
			Configurator.initialize(builtConfig);
		}

		// don't use Filter for now
		final Filter filter;
		filter = null;

		// Passing a null level and a null filter to addAppender attaches each appender with no
		// extra level or filter check of its own.
		final org.apache.logging.log4j.Level level = null;

		final LoggerContext loggerContext = LoggerContext.getContext(false);
		final Configuration configuration = loggerContext.getConfiguration();

		final String pattern = LOGGER_PATTERN;
		final PatternLayout layout = PatternLayout.newBuilder().withPattern(pattern).withConfiguration(configuration).build();

		final LoggerConfig rootLoggerConfig = configuration.getRootLogger();
		// Removing the root's current appenders leaves only the ones added below, so output is not
		// also sent to whatever the existing configuration had attached.
		if (!initRootLogger) {
			rootLoggerConfig.setLevel(org.apache.logging.log4j.Level.INFO);
			loggerContext.updateLoggers();

			final Map<String, Appender> appenderMap = rootLoggerConfig.getAppenders();
			for (Appender appender : appenderMap.values()) {
				rootLoggerConfig.removeAppender(appender.getName());
			}
		}

		final String loggerName = "jamaseis.log";
		final String filename = new File(dataLocationDir, loggerName).getPath();
		// With loggerName "jamaseis.log", substring(0, 8) is "jamaseis" and substring(8) is
		// ".log", so archives are named jamaseis-1.log.gz, jamaseis-2.log.gz and so on in the data
		// directory; the index 8 must change if the name does.
		final String filePattern = new File(dataLocationDir, loggerName.substring(0, 8) + "-%i" + loggerName.substring(8) + ".gz").getPath();
		final List<Appender> appenderList = new ArrayList<Appender>();

		Appender appender;
		{
			final RollingFileAppender.Builder<?> builder = RollingFileAppender.newBuilder();
			builder.setName(loggerName);  // appender name
			builder.setConfiguration(configuration);
			builder.setLayout(layout);
			builder.withFileName(filename);
			builder.withFilePattern(filePattern);
			// The log rolls over when the file reaches 5 MB, and at most 5 numbered archives are
			// kept.
			builder.withPolicy(SizeBasedTriggeringPolicy.createPolicy("5MB"));
			builder.withStrategy(DefaultRolloverStrategy.newBuilder().withMax("5").build());
			appender = builder.build();
			appenderList.add(appender);
		}
		// The text area appender is only added when a display exists; headless runs log to the
		// file alone.
		if (!UtilFns.isHeadless()) {
			final LogTextArea logTextArea = LogTextArea.getInstance();
			// The final arguments are follow=false and ignoreExceptions=true, so write errors to
			// the text area are swallowed by the appender instead of being thrown to the logging
			// call.
			appender = WriterAppender.createAppender(layout, null, new BufferedWriter(new OutputStreamWriter(logTextArea.getOutputStream())), logTextArea.getName(), false, true);
			appenderList.add(appender);
		}

		final Iterator<Appender> appenderIterator = appenderList.iterator();
		while (appenderIterator.hasNext()) {
			appender = appenderIterator.next();
			// Each appender is attached to every named logger config as well as to the root.
			for (final Iterator<LoggerConfig> iterator = configuration.getLoggers().values().iterator(); iterator.hasNext(); ) {
				final LoggerConfig loggerConfig = iterator.next();
				loggerConfig.addAppender(appender, level, filter);
			}
			rootLoggerConfig.addAppender(appender, level, filter);
			// The builders may return appenders that are not started yet, and an unstarted
			// appender does not write.
			if (!appender.isStarted()) {
				appender.start();
			}
		}

		if (logStandardFlag) {
			if (byteArrayOutputStream != null) {
				// Putting the original stream back ends the capture before both standard streams
				// are replaced by logger-backed streams, so later prints become records at the
				// STDERR and STDOUT levels.
				System.setErr(err);
			}
			final Logger logger = LogManager.getRootLogger();
			LogOutputStream.logStandardErr(logger);
			LogOutputStream.logStandardOut(logger);
			if (byteArrayOutputStream != null) {
				// The captured setup text is trimmed and logged as one STDERR record only if
				// something remains; reset empties the buffer.
				final String s = byteArrayOutputStream.toString().trim();
				byteArrayOutputStream.reset();
				if (!s.isEmpty()) {
					logger.log(LogOutputStream.STDERR, "Error configuring logger: {}", s);
				}
			}
		}
	}

	/**
	 * Changes only the root level; updateLoggers makes existing loggers pick up the new level.
	 */
	public static void configureLogger(org.apache.logging.log4j.Level level) {
		final LoggerContext loggerContext = LoggerContext.getContext(false);
		final Configuration configuration = loggerContext.getConfiguration();
		final LoggerConfig rootLoggerConfig = configuration.getRootLogger();
		rootLoggerConfig.setLevel(level);
		loggerContext.updateLoggers();
	}

	/**
	 * Configures the logger by applying the configuration properties indicated in the given file,
	 * if no properties configuration file is specified by the system property <code>log4j2.configurationFile</code>.
	 * @param filename the file containing logger system properties
	 */
	public static void configureLogger(String filename) {
		// When the system property is set, filename is ignored and nothing is reinitialized.
		final String propsFileProp = System.getProperty(LOGGER_PROPERTIES_CONFIG_FILE_KEY);
		if (propsFileProp == null) {
			Configurator.initialize(null, filename);
		}
	}

	/**
	 * For example, Level.FINE gives DEBUG. A null level or one missing from LEVEL_MAP gives
	 * defaultLevel.
	 */
	public static org.apache.logging.log4j.Level getLevel(Level level, org.apache.logging.log4j.Level defaultLevel) {
		org.apache.logging.log4j.Level mappedLevel = LEVEL_MAP.get(level);
		if (mappedLevel == null) {
			mappedLevel = defaultLevel;
		}
		return mappedLevel;
	}

	public static Logger getLogger(Class<?> clazz) {
		return LogManager.getLogger(clazz);
	}

	public static Logger getLogger(String name) {
		return LogManager.getLogger(name);
	}

	public static Logger getRootLogger() {
		return LogManager.getRootLogger();
	}

}

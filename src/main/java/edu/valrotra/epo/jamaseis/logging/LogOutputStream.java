package edu.valrotra.epo.jamaseis.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * OutputStream that redirects output to a <code>Logger</code> object.<br>
 * A <code>LogOutputStream</code> is used to implement a drop-in replacement for
 * the {@link System#out} and {@link System#err} <code>PrintStream</code> objects.<br>
 * Use {@link #logStandardOut(Logger)} and {@link #logStandardErr(Logger)}.
 */
public class LogOutputStream extends ByteArrayOutputStream {

	/**
	 * A {@link Level} used to log output written to standard error.
	 */
	public static final Level STDERR = Level.forName("STDERR", Level.ERROR.intLevel() - 1);

	/**
	 * A {@link Level} used to log output written to standard output.
	 */
	public static final Level STDOUT = Level.forName("STDOUT", Level.INFO.intLevel() - 1);

	/**
	 * Autoflush makes println flush the stream, so each printed line is logged as its own record.
	 */
	public static PrintStream createPrintStream(LogOutputStream logOutputStream) {
		return new PrintStream(logOutputStream, true);
	}

	/**
	 * Redirects {@link System#err} to the {@link Logger} instance and returns
	 * the previous <code>PrintStream</code> assigned to <code>System.err</code>.
	 * @param logger the <code>Logger</code> object instance
	 * @return previous <code>PrintStream</code>
	 * @see LogOutputStream
	 */
	public static PrintStream logStandardErr(Logger logger) {
		PrintStream standardErr = System.err;
		// STDERR is one step more severe than ERROR, so it passes any threshold that ERROR passes.
		LogOutputStream logOutputStream = new LogOutputStream(logger, STDERR);
		PrintStream printStream = createPrintStream(logOutputStream);
		System.setErr(printStream);
		return standardErr;
	}

	/**
	 * Redirects {@link System#out} to the {@link Logger} instance and returns
	 * the previous <code>PrintStream</code> assigned to <code>System.out</code>.
	 * @param logger the <code>Logger</code> object instance
	 * @return previous <code>PrintStream</code>
	 * @see LogOutputStream
	 */
	public static PrintStream logStandardOut(Logger logger) {
		PrintStream standardOut = System.out;
		// STDOUT is one step more severe than INFO, so it passes the INFO root level set by
		// JamaseisLog.
		LogOutputStream logOutputStream = new LogOutputStream(logger, STDOUT);
		PrintStream printStream = createPrintStream(logOutputStream);
		System.setOut(printStream);
		return standardOut;
	}

	private final Level level;
	private final Logger logger;

	public LogOutputStream(Logger logger, Level level) {
		super();
		this.logger = logger;
		this.level = level;
	}

	@Override
	public synchronized void flush() throws IOException {
		super.flush();
		// trim also strips leading whitespace; text holding several lines stays a single record.
		String record = this.toString().trim();  // this removes a trailing '\n'
		// The buffer is cleared before logging, so if logging throws, the same text is not logged
		// again on the next flush.
		super.reset();
		if (record.length() == 0) {
			// avoid empty records
			return;
		}
		logger.log(level, record);
	}

}

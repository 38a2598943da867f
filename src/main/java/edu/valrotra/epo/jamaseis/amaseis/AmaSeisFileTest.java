/*
 * Turns AmaSeis hour files into SAC files for one station, or writes a small test AmaSeis file.
 * The arguments either load the saved local source properties, build properties from a station ID
 * and optional device, latitude, longitude and elevation, or, with -create, write a sample file.
 * Conversion runs only once source properties exist. The AmaSeis directory is then located, and
 * each listed file is loaded into one shared AmaSeisFile and passed to SacFile.
 */
package edu.valrotra.epo.jamaseis.amaseis;

import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.sacfile.SacFile;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.logging.log4j.Logger;

/**
 * Scans the local file system searching for AmaSeis data files.
 */
public class AmaSeisFileTest implements Runnable {

	private static final Logger logger = JamaseisLog
			.getLogger(AmaSeisFileTest.class);

	public static void main(String[] args) {
		JamaseisLog.configureLogger();
		new AmaSeisFileTest(args).run();
	}

	private static void printDetails(AmaSeisFile amaSeisFile) {
		DateFormat df = TimeUtilFns.createDateFormat("yyyy/MM/dd/HH");
		System.out.println("numSamples=" + amaSeisFile.getNumSamples()
				+ ", startTime="
				+ df.format(new Date(amaSeisFile.getFirstTimeStamp())));
	}

	private static void printHelp() {
		System.out.println("Usage: " + AmaSeisFile.class.getName()
				+ " stationID [deviceType lat lon elevation]");
	}

	private final String[] args;

	public AmaSeisFileTest(String[] args) {
		this.args = args;
	}

	public void run() {

		String stationID, deviceType;
		float latitude, longitude;
		double elevation;
		AmaSeisData amaSeisData = new AmaSeisData();
		AmaSeisFile amaSeisFile = new AmaSeisFile();
		boolean skipExisting = true;
		int index;

		// With no arguments the source properties come from the saved options, and a null result
		// leads to the usage text below.
		if (args.length == 0) {
			if (amaSeisData.findLocalSourceProperties() == null) {
				logger.info("No local sources found\n");
			}
		} else {
			index = 0;
			if (args[index].equals("-create")) {
				logger.debug("creating AmaSeis data");
				File dir = new File(AmaSeisConst.AMASEIS_DIR);

				// create AmaSeis data

				int numSamples = 100;
				// The -create branch sets no source properties, so the run then prints the usage
				// text instead of converting.
				short[] data = new short[numSamples];
				for (int i = 0; i < numSamples; i++) {
					// Each sample packs i into the high byte and i + 1 into the low byte; for
					// example i = 3 gives 0x0304, or 772, and i = 99 gives 25444, which still fits
					// in a short.
					data[i] = (short) (i << 8 | (i + 1));
				}
				amaSeisFile.setData(data);
				amaSeisFile.setFirstTimeStamp(System.currentTimeMillis());
				printDetails(amaSeisFile);
				File file = amaSeisFile.getFile(dir);
				try {
					amaSeisFile.write(file);
				} catch (AmaSeisDataException ex) {
					logger.warn(ex.getMessage());
				} catch (IOException ex) {
					logger.warn("error creating AmaSeis data", ex);
				}
			} else if (!args[index].equalsIgnoreCase("-help")) {

				// create source properties

				deviceType = "AS-1";
				latitude = longitude = 0.0f;
				elevation = 0.0;

				// The station ID serves as both title and ID; createSourceProperties keeps only
				// its first five characters as the ID.
				stationID = args[index++];
				try {
					if (args.length > index) {
						deviceType = args[index++];
					}
					if (args.length > index) {
						latitude = UtilFns.parseNumber(args[index++])
								.floatValue();
					}
					if (args.length > index) {
						longitude = UtilFns.parseNumber(args[index++])
								.floatValue();
					}
					if (args.length > index) {
						elevation = UtilFns.parseNumber(args[index++])
								.doubleValue();
					}
					amaSeisData.createSourceProperties(stationID, stationID,
							latitude, longitude, deviceType, elevation);
				} catch (Exception ex) {
					// A bad number or device type stops before the properties are set, so usage is
					// printed below.
					logger.warn("Invalid arguments\n");
				}
			}
		}

		// processing AmaSeis data

		if (amaSeisData.getSourceProperties() == null) {
			printHelp();
		} else {
			// Looks for an AmaSeis folder under the working directory, then the home directory,
			// then the file system root, and takes the first one that holds loadable files.
			File dir = amaSeisData.findAmaSeisFiles();
			if (dir != null) {
				logger.info("loading AmaSeis data: {}", dir);
				for (File amaSeisFileName : amaSeisData.getFiles()) {
					try {
						// Each load replaces the data and start time of the same AmaSeisFile
						// instance.
						amaSeisFile.load(amaSeisFileName);
						logger.debug("loaded AmaSeis file: {}",
								amaSeisFileName);
					} catch (AmaSeisDataException ex) {
						logger.warn("error with AmaSeis file, {}",
								ex.getMessage());
						continue;
					} catch (IOException ex) {
						logger.warn("error with AmaSeis file: "
								+ amaSeisFileName, ex);
						continue;
					}
					try {
						SacFile sacFile = amaSeisFile.openFile(
								amaSeisData.getSourceProperties(),
								skipExisting);
						if (sacFile.isModified()) {
							logger.debug("SAC file created: {}", sacFile);
						} else {
							logger.info("SAC file already exists: {}", sacFile);
						}

					} catch (IOException ex) {
						logger.warn("error creating SAC file", ex);
					}
				}
			}
		}
	}
}

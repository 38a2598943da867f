package edu.valrotra.epo.jamaseis.amaseis;

import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.IDeviceProperties;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.streamview.LocalSourceProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class provides functionality for loading AmaSeis seismic data files.
 */
public class AmaSeisData implements AmaSeisConst, TextConstants {

	/**
	 * Directory passed to the most recent findAmaSeisFiles(File) call, even when that scan found
	 * no files; null until a scan runs.
	 */
	private File dir;

	/**
	 * May be a list supplied by the caller; every scan clears it and refills it in place, so
	 * holders of the list see each new result.
	 */
	private final List<File> fileList;

	/**
	 * Null until createSourceProperties, findLocalSourceProperties or setSourceProperties assigns
	 * it.
	 */
	private ISourceProperties properties;

	/**
	 * Creates a {@link File} object for the specified AmaSeis file.
	 * 
	 * @param startTime
	 *            the start time represented in milliseconds since January 1,
	 *            1970, 00:00:00.000 GMT.
	 * @param parent
	 *            the file that represents the directory containing samples.
	 * @param fileExt
	 *            the file extension.
	 * @return the AmaSeis file.
	 * @throws IllegalArgumentException
	 *             if the file extension is invalid.
	 */
	public static File getFile(long startTime, File parent, String fileExt)
			throws IllegalArgumentException {
		String path = getPath(startTime, parent);
		// The extension must equal one of FILE_EXTS exactly, so a lowercase ".z" is rejected.
		if (!isValidFileExt(fileExt)) {
			throw new IllegalArgumentException("invalid extension: " + fileExt);
		}
		return new File(path + fileExt);
	}

	/**
	 * Returns a list of valid file extensions.
	 * 
	 * @return a list of valid file extensions.
	 */
	public static String[] getFileExts() {
		return FILE_EXTS;
	}

	/**
	 * Returns an integer represented by the specified string or an invalid
	 * constant if the string represents an invalid integer.
	 * 
	 * @param s
	 *            the string specifier.
	 * @return The specified integer or an invalid constant if the string
	 *         represents an invalid integer.
	 */
	public static int getInteger(String s) {
		int value;
		try {
			value = Integer.parseInt(s);
		} catch (Exception e) {
			// Any parse failure gives a negative sentinel, so the callers' "value < 0" checks
			// reject unparsable names as well as negative ones.
			value = Integer.MIN_VALUE;
		}
		return value;
	}

	/**
	 * Determines the path to the file based on the specified start time and the
	 * given parent directory.
	 * 
	 * @param startTime
	 *            the start time represented in milliseconds since January 1,
	 *            1970, 00:00:00.000 GMT.
	 * @param parent
	 *            the parent directory.
	 * @return the path to the file based on the given parameters.
	 */
	public static String getPath(long startTime, File parent) {
		Calendar cal = TimeUtilFns.createGregorianCalendar();
		cal.setTimeInMillis(startTime);
		StringBuilder sb = new StringBuilder(parent.getPath());
		sb.append(File.separatorChar);
		sb.append(cal.get(Calendar.YEAR));
		sb.append(File.separatorChar);
		// Calendar months are zero-based; a March time gives "03". The full layout is
		// parent/year/MM/dd/HH, e.g. "AmaSeis/2010/03/07/14".
		UtilFns.appendTwoDigitNumber(cal.get(Calendar.MONTH) + 1, sb);
		sb.append(File.separatorChar);
		UtilFns.appendTwoDigitNumber(cal.get(Calendar.DAY_OF_MONTH), sb);
		sb.append(File.separatorChar);
		UtilFns.appendTwoDigitNumber(cal.get(Calendar.HOUR_OF_DAY), sb);
		return sb.toString();
	}

	/**
	 * Returns the start time of the specified AmaSeis file.
	 * 
	 * @param file
	 *            the AmaSeis file.
	 * @return the start time of the given file represented in milliseconds
	 *         since January 1, 1970, 00:00:00.000 GMT or zero if the start time
	 *         could not be determined.
	 */
	public static long getStartTime(File file) {

		Calendar cal = TimeUtilFns.createGregorianCalendar();
		// Clearing zeroes minutes, seconds and milliseconds, so the result is always the start of
		// an hour.
		cal.clear();
		String s, fileName = file.getName();

		s = null;
		// The first matching extension is stripped, so "14.Z" yields "14". A name without a listed
		// extension returns zero.
		for (String fileExt : FILE_EXTS) {
			if (fileName.endsWith(fileExt)) {
				s = fileName.substring(0, fileName.length() - fileExt.length());
				break;
			}
		}
		if (s == null) {
			return 0L;
		}

		// extract hour

		int value = getInteger(s);
		if (value < 0) {
			return 0L;
		}
		cal.set(Calendar.HOUR_OF_DAY, value);

		// extract day

		file = file.getParentFile();
		if (file == null) {
			return 0L;
		}
		s = file.getName();
		value = getInteger(s);
		if (value < 0) {
			return 0L;
		}
		cal.set(Calendar.DAY_OF_MONTH, value);

		// extract month

		file = file.getParentFile();
		if (file == null) {
			return 0L;
		}
		s = file.getName();
		value = getInteger(s);
		if (value < 0) {
			return 0L;
		}
		// Directory names hold one-based months, the reverse of getPath.
		cal.set(Calendar.MONTH, value - 1);

		// extract year

		file = file.getParentFile();
		if (file == null) {
			return 0L;
		}
		s = file.getName();
		value = getInteger(s);
		if (value < 0) {
			return 0L;
		}
		cal.set(Calendar.YEAR, value);

		// Read upward from the file: the hour from its name, then the day, month and year from its
		// parent directories.
		return cal.getTimeInMillis();
	}

	/**
	 * Determines if the specified file extension is valid.
	 * 
	 * @param fileExt
	 *            the file extension.
	 * @return true if the specified file extension is valid.
	 * @see AmaSeisConst#FILE_EXTS
	 */
	public static boolean isValidFileExt(String fileExt) {
		for (String s : FILE_EXTS) {
			if (s.equals(fileExt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Constructs an instance of the <code>AmaSeisData</code> class.
	 */
	public AmaSeisData() {
		this(new ArrayList<File>());
	}

	/**
	 * Constructs an instance of the <code>AmaSeisData</code> class using the
	 * given file list to store the list of AmaSeis files.
	 * 
	 * @param fileList
	 *            stores the list of AmaSeis files.
	 */
	public AmaSeisData(List<File> fileList) {
		this.fileList = fileList;
	}

	/**
	 * Walks subdirectories recursively. A file is kept only if its start time parses to a positive
	 * value and it has more than 4 bytes, i.e. more than the sample-count word. An exception skips
	 * only that file.
	 */
	private void addFiles(File[] files) {
		for (File f : files) {
			if (f.isDirectory()) {
				File[] subFiles = f.listFiles();
				if (subFiles != null) {
					addFiles(subFiles);
				}
			} else {
				try {
					if (getStartTime(f) > 0 && f.length() > 4) {
						fileList.add(f);
					}
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * The id is cut to at most 5 characters, e.g. "ABCDEFG" becomes "ABCDE". The result also
	 * becomes the current properties.
	 */
	public ISourceProperties createSourceProperties(String title, String id,
			float latitude, float longitude, String deviceName,
			double elevation) {
		if (id.length() > 5) {
			id = id.substring(0, 5);
		}
		IDeviceProperties deviceType = DeviceManager.getInstance()
				.getDeviceType(deviceName);
		properties = new LocalSourceProperties(title, id, "UNKNOWN",
				latitude, longitude, deviceType,
				DeviceManager.getInstance().getSerialProperties(
						deviceType.getKey()), false, false, 0,
				"UNKNOWN", "UNKNOWN", elevation);
		return properties;
	}

	/**
	 * Locates the AmaSeis directory.
	 * 
	 * @return the AmaSeis directory.
	 */
	public File findAmaSeisFiles() {
		// Searches the working directory, then the home directory, then the root of the working
		// directory. The first one holding at least one file wins. On a null return the list is
		// empty.
		fileList.clear();
		File file = new File(getFile(System.getProperty("user.dir")),
				AMASEIS_DIR);
		if (file.isDirectory() && findAmaSeisFiles(file) != 0) {
			return file;
		}
		file = new File(getFile(System.getProperty("user.home")), AMASEIS_DIR);
		if (file.isDirectory() && findAmaSeisFiles(file) != 0) {
			return file;
		}
		file = new File(getRoot(System.getProperty("user.dir")), AMASEIS_DIR);
		if (file.isDirectory() && findAmaSeisFiles(file) != 0) {
			return file;
		}
		return null;
	}

	/**
	 * Finds the list of AmaSeis data files for the given directory.
	 * 
	 * @param dir
	 *            the path to the directory.
	 * @return the number of AmaSeis data files within the specified directory.
	 */
	public int findAmaSeisFiles(File dir) {
		// The list is cleared even when the directory has no files.
		fileList.clear();
		this.dir = dir;
		addFiles(dir.listFiles());
		return fileList.size();
	}

	public ISourceProperties findLocalSourceProperties() {
		JamaseisSourceOptions sourceOptions = JamaseisSourceOptions
				.getInstance();
		properties = sourceOptions.getLocalSourceProperties();
		return properties;
	}

	public File getDirectory() {
		return dir;
	}

	private File getFile(String s) {
		return new File(s).getAbsoluteFile();
	}

	/**
	 * Returns the list of AmaSeis data files.
	 * 
	 * @return the list of AmaSeis data files.
	 */
	public List<File> getFiles() {
		return fileList;
	}

	private File getRoot(String s) {
		// Climbs the parents of the absolute path up to the topmost one, the file system root.
		File root = getFile(s), file = root;
		while ((file = file.getParentFile()) != null) {
			root = file;
		}
		return root;
	}

	public ISourceProperties getSourceProperties() {
		return properties;
	}

	public void setSourceProperties(ISourceProperties sourceProperties) {
		this.properties = sourceProperties;
	}
}

package edu.valrotra.epo.jamaseis.amaseis;

/**
 * This interface contains application specific constants used for processing
 * AmaSeis files.
 */
public interface AmaSeisConst {

	/**
	 * The name of the file directory where AmaSeis samples are stored.
	 */
	String AMASEIS_DIR = "AmaSeis";

	/**
	 * The default vertical component.
	 */
	String DEF_FILE_EXT = ".Z";

	/**
	 * Contains valid AmaSeis file extensions.
	 */
	static String[] FILE_EXTS = { DEF_FILE_EXT, ".E", ".N" };

	/**
	 * Used for creating an empty data array.
	 */
	short[] EMPTY_DATA = {};

	/** The number of bytes used by each sample. */
	int NUM_BYTES_IN_A_SAMPLE = Short.SIZE / Byte.SIZE;

	/**
	 * The number of bytes used by an integer value that contains the number of
	 * samples.
	 */
	int NUM_BYTES_IN_A_WORD = Integer.SIZE / Byte.SIZE;
}

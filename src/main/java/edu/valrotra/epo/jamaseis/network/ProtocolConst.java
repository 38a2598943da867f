package edu.valrotra.epo.jamaseis.network;

/**
 * The <b>ProtocolConst</b> interface defines the protocol constants used by the other network classes.
 */

public interface ProtocolConst
{
	/**
	 * Fixed to "\n" rather than the platform separator, so TRUE_LINE and FALSE_LINE are identical
	 * on every system. For example, TRUE_LINE is 't' followed by '\n'.
	 */
	String LINE_SEPARATOR = "\n";

	int BUF_SIZE = 8;

	// / Network delay in milliseconds
	long DELAY = 1000;

	// / Network delay in milliseconds
	long DELAY_SMALL = 100;

	// / status constant telling whether to keep going or stop capturing data
	long DISCONNECT = -1;

	// / False character
	char FALSE = 'f';

	// / False character with line separator
	String FALSE_LINE = FALSE + LINE_SEPARATOR;

	// / status constant telling whether to keep receiving
	long KEEP_ALIVE = -2;

	// / SourceType name for DMC source type
	String SOURCE_TYPE_DMC = "DMC";

	// / SourceType name for Remote source type
	String SOURCE_TYPE_REMOTE = "Remote";

	// / SourceType name for SeedLink source type
	String SOURCE_TYPE_SEEDLINK = "SeedLink";

	// / SourceType name separator
	char SOURCE_TYPE_SEP_CHAR = ' ';

	// / True character
	char TRUE = 't';

	// / True character with line separator
	String TRUE_LINE = TRUE + LINE_SEPARATOR;
}

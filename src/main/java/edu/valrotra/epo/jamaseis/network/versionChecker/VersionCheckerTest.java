package edu.valrotra.epo.jamaseis.network.versionChecker;

import edu.valrotra.epo.jamaseis.common.AddressInfo;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.version.VersionInformation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Date;

/**
 * Tests the version check against the server.
 */
public class VersionCheckerTest implements Options, Runnable {
	/**
	 * The exit status follows the result: 0 when compatible, 1 when the check failed, 2 for
	 * anything else. run stores these very constants, which is why the identity comparison below
	 * matches them.
	 */
	public static final String SUCCESS_MESSAGE = "SUCCESS";
	public static final String VERSION_CHECK_FAILED_MESSAGE = "VERSION CHECK FAILED";

	public static void main(String[] args) {
		// Runs without a display, so the checks open no windows.
		UtilFns.setHeadless(true);
		// "-standalone" is honoured only when it is the sole argument.
		if (args.length == 1 && args[0].equals("-standalone")) {
			standaloneTest(args[0]);
			return;
		}
		VersionCheckerTest test = new VersionCheckerTest();

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-timeout")) {
				// "-timeout" takes the next argument in milliseconds. A missing value throws
				// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
				test.timeout = Integer.parseInt(args[++i]);
			}
		}

		Date start = new Date();
		test.run();
		Date end = new Date();

		System.out.println("test start: " + start);
		System.out.println("test end: " + end);
		System.out
				.println("test duration: "
						+ ((end.getTime() - start.getTime()) / 1000.0)
						+ " seconds");


		String result = test.getResult();
		System.out.println(test.getResult());
		System.out.println("latest version text: " + test.getLatestVersion());
		System.out.println("download site: " + test.getDownloadSite());

		if (result != SUCCESS_MESSAGE) {
			if (result == VERSION_CHECK_FAILED_MESSAGE) {
				System.exit(1);
			}
			System.exit(2);
		}
	}

	public static void standaloneTest(String clientVersion) {
		Socket socket = null;
		
		try {
			// Talks the protocol directly over a raw socket instead of going through
			// NetworkProtocol.
			socket = new Socket("versions.example", 8080);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// version checker connection type
			out.writeInt(3);
			out.writeUTF(clientVersion);
			out.flush();
			
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// If the first byte is not 1, a second byte follows and carries the response code.
			byte result = in.readByte();
			// 1: no errors occurred, 12: version check failed
			if (result == 1) {
				System.out.println("VERSION CHECK SUCCESS");
			} else {
				result = in.readByte();
				if (result == 12) {
					System.out.println("VERSION CHECK FAILED");
				} else {
					System.out.println("VERSION CHECK ERROR (" + result + ")");
				}
			}
			
			// Each readUTF reads a two-byte length followed by modified UTF-8 bytes.
			System.out.println("latest version text: " + in.readUTF());
			System.out.println("download site: " + in.readUTF());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * The hostname of the server to check the version with.
	 * (default: "versions.example")
	 */
	private String serverAddress = "versions.example";

	/**
	 * The timeout value in millis (default: 30 seconds)
	 */
	private int timeout = 30000;

	/*
	 * Used to check the version.
	 */
	private final VersionChecker versionChecker;

	/**
	 * Result of the test.
	 */
	private String result = "NOT RUN";

	public VersionCheckerTest() {
		versionChecker = new VersionChecker();
	}

	/**
	 * Gets the downloadSite as set by the server.
	 * 
	 * @return the download site
	 */
	public String getDownloadSite() {
		return versionChecker.getDownloadSite();
	}

	/**
	 * Gets the latest version set by the server.
	 * 
	 * @return the latest version
	 */
	public VersionInformation getLatestVersion() {
		return versionChecker.getLatestVersion();
	}

	@Override
	public int getReconnectTime() {
		// 15000 ms is 15 seconds.
		return 15000;
	}

	/**
	 * Gets the latest result set by this test. This should be set to
	 * SUCCESS_MESSAGE by the program.
	 * 
	 * @return the result
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Performs the version check.
	 */
	@Override
	public void run() {
		try {
			// The returned result is ignored and the checker's fields are read instead. A
			// connection error leaves isCompatible false, so it reads as a failed check.
			this.versionChecker.checkVersion(this);

			if (versionChecker.isCompatible()) {
				result = SUCCESS_MESSAGE;
			} else {
				result = VERSION_CHECK_FAILED_MESSAGE;
			}

		} catch (Exception e) {
			result = e.getLocalizedMessage();
		}
	}

	/**
	 * @see edu.valrotra.epo.jamaseis.options.Options#getSeedLinkAddress()
	 */
	@Override
	public AddressInfo getSeedLinkAddress() {
		// The version check needs no SeedLink address.
		return null;
	}

	@Override
	public AddressInfo getServerAddress() {
		// The host name is turned into an address by JamaseisOptions.
		return JamaseisOptions.getServerAddress(serverAddress);
	}

	/**
	 * @see edu.valrotra.epo.jamaseis.options.Options#getTimeout()
	 */
	@Override
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @see edu.valrotra.epo.jamaseis.options.Options#isLogNetwork()
	 */
	@Override
	public boolean isLogNetwork() {
		return false;
	}
}

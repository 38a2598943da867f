package edu.valrotra.epo.jamaseis.network.versionChecker;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.exceptions.SeismicProtocolException;
import edu.valrotra.epo.jamaseis.network.ConnectionType;
import edu.valrotra.epo.jamaseis.network.NetworkProtocol;
import edu.valrotra.epo.jamaseis.network.ProtocolInput;
import edu.valrotra.epo.jamaseis.network.ReturnMessage;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.Options;
import edu.valrotra.epo.jamaseis.version.VersionInformation;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.FileNotFoundException;

/**
 * Used to contact the remote server and request the latest version of the
 * program and whether the client is still compatible with the server.
 */
public final class VersionChecker
{
	/**
	 * <code> isCompatible</code> is true if the current version of the client
	 * is compatible with the server.
	 */
	private boolean			isCompatible;

	/**
	 * <code>latestVersion</code> holds the version information of the most up
	 * to date client.
	 */
	private VersionInformation	latestVersion	= VersionInformation.VERSION_UNKNOWN;

	/**
	 * <code>downloadSite</code> holds the Internet address where the latest
	 * version of the client can be downloaded.
	 */
	private String				downloadSite			= null;

	public VersionChecker()
	{
		// A checker reports incompatible until a check succeeds.
		isCompatible = false;
	}

	/**
	 * @param options the options to use, null indicates default options.
	 * @return the result of the version check
	 */
	public VersionCheckerResult checkVersion(Options options)
	{
		// A null argument falls back to the shared JamaseisOptions instance.
		if (options == null) {
			options = JamaseisOptions.getInstance();
		}

		String errorMessage = null;
		NetworkProtocol connection = new NetworkProtocol(options);

		try {
			connection.connectAs(ConnectionType.VERSION_CHECKER);
			
			// RESULT
			ReturnMessage transmission = connection.getReturnMessage();
			// Only these two responses go on to read the version and download site. Any other
			// response throws, so those fields keep whatever an earlier call left in them.
			switch (transmission.getResponseMessage()) {
				case NO_ERRORS_OCCURED:
					isCompatible = true;
					break;
				case VERSION_CHECK_FAILED:
					isCompatible = false;
					break;
				default:
					throw new SeismicProtocolException(transmission
							.getMessage(), transmission.getResponseMessage());
			}

			// LATEST VERSION INFO
			ProtocolInput in = connection.getProtocolInput();
			// The server must send the latest version string before the download site. Both are
			// read in this order.
			latestVersion = new VersionInformation(in.readString());

			// DOWNLOAD SITE
			downloadSite = in.readString();

		} catch (FileNotFoundException fnfe) {
			// This is reported as incompatible with no error message. The result is therefore
			// built from the fields, which may still hold values from an earlier check.
			isCompatible = false;
		} catch (Exception e) {
			// Any other failure becomes the error message, and the result then carries no version
			// data.
			errorMessage = e.getLocalizedMessage();
		} finally {
			// The connection is closed on every path, including after an exception.
			UtilFns.closeQuietly(connection);
		}

		return VersionCheckerResult.getResult(this, errorMessage);
	}

	/**
	 * @return the website containing the latest version of the client
	 * @see VersionChecker#downloadSite
	 */
	public String getDownloadSite()
	{
		return downloadSite;
	}

	/**
	 * @return the version information of the most up to date version of the
	 *         client
	 * @see VersionChecker#latestVersion
	 */
	public VersionInformation getLatestVersion()
	{
		return latestVersion;
	}

	/**
	 * @return true if the current version of the client is compatible with the
	 *         server
	 * @see VersionChecker#isCompatible
	 */
	public boolean isCompatible()
	{
		return isCompatible;
	}

	/**
	 * @return true if the current version of the client is the most recent
	 *         version.
	 */
	public boolean isUpToDate()
	{
		return VersionManager.getVersionManager().getVersionInformation()
				.isUpToDate(latestVersion);
	}
}

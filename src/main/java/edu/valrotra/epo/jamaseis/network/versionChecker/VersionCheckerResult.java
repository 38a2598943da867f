/*
 * Immutable snapshot of one version check, created only through getResult. A failed check keeps
 * just the error text, with both flags false and no version or site. A successful one copies the
 * checker's fields at that moment, so later checks on the same VersionChecker do not change it.
 */
package edu.valrotra.epo.jamaseis.network.versionChecker;

import edu.valrotra.epo.jamaseis.version.VersionInformation;

/**
 * Holds the result returned by 
 * {@link VersionChecker#checkVersion(edu.valrotra.epo.jamaseis.options.Options) VersionChecker.checkVersion(Options)}.
 */
public class VersionCheckerResult {

	public static VersionCheckerResult getResult(VersionChecker versionChecker, String errorMessage)
	{
		// Any non-null error text takes precedence, and the checker's possibly partly updated
		// fields are ignored.
		if (errorMessage != null) {
			return new VersionCheckerResult(errorMessage);
		}
		
		VersionCheckerResult result = new VersionCheckerResult(versionChecker);
		
		return result;
	}

	private final String downloadSite;

	private final String errorMessage;

	private final boolean isCompatible;

	private final boolean isUpToDate;

	private final VersionInformation latestVersion;

	private VersionCheckerResult(String errorMessage)
	{
		downloadSite = null;
		isCompatible = false;
		isUpToDate = false;
		latestVersion = null;
		this.errorMessage = errorMessage;
	}

	private VersionCheckerResult(VersionChecker versionChecker)
	{
		downloadSite = versionChecker.getDownloadSite();
		isCompatible = versionChecker.isCompatible();
		// isUpToDate is evaluated once here, comparing the running version with the latest version
		// the server sent.
		isUpToDate = versionChecker.isUpToDate();
		latestVersion = versionChecker.getLatestVersion();
		errorMessage = null;
	}

	public String getDownloadSite()
	{
		return downloadSite;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public VersionInformation getLatestVersion()
	{
		return latestVersion;
	}

	public boolean isCompatible()
	{
		return isCompatible;
	}

	public boolean isUpToDate()
	{
		return isUpToDate;
	}
}

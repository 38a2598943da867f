/*
 * Builds the text and title for a version-check dialog from a result, choosing one case in a fixed
 * priority: a failed check, then an incompatible version, then an outdated one, then up to date.
 * The instance only carries these values, along with the manual-check flag, to
 * VersionCheckerDialog.
 */
package edu.valrotra.epo.jamaseis.network.versionChecker;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.version.VersionManager;

public class VersionCheckerDialogInfo implements TextConstants
{
	public static VersionCheckerDialogInfo createInstance(VersionCheckerResult result, boolean manualCheckFlag)
	{
		String message;
		String title;
		// Order matters here. An error result has isCompatible false, so testing compatibility
		// first would report a failed check as an incompatible version.
		if (result.getErrorMessage() != null) {
			title = "Check version failed";
			message = title + '\n' + result.getErrorMessage();
		} else if (!result.isCompatible()) {
			message = "Your version of jAmaseis is no longer compatible with the jAmaseis server. In\n"
					+ "order to send or receieve data over the jAmaseis network you must download the\n"
					+ "latest version.\n"
					+ "Your current version is: "
					+ VersionManager.getVersion()
					+ ", the latest version of jAmaseis is: "
					+ result.getLatestVersion() + "\n" + result.getDownloadSite();

			title = "Incompatible Version";
		} else if (!result.isUpToDate()) {
			message = "You do not have the most recent version of jAmaseis. While your version is\n"
					+ "still compatible with the jAmaseis server it is recommended that you download\n"
					+ "the latest version.\n"
					+ "Your current version is: "
					+ VersionManager.getVersion()
					+ ", the latest version of jAmaseis is: "
					+ result.getLatestVersion() + "\n" + result.getDownloadSite();

			title = "Update Version";
		} else {
			message = "You are using the latest version of jAmaseis";
			title = "Up To Date Version";
		}
		return new VersionCheckerDialogInfo(result, manualCheckFlag, message, title);
	}

	private final boolean manualCheckFlag;
	private final String message;
	private final VersionCheckerResult result;

	private final String title;

	private VersionCheckerDialogInfo(VersionCheckerResult result, boolean manualCheckFlag, String message, String title)
	{
		this.result = result;
		this.manualCheckFlag = manualCheckFlag;
		this.message = message;
		// Every title is stored with the program name and a space in front of it, so the case
		// titles above are never shown bare.
		this.title = "jAmaseis " + title;
	}

	public String getMessage()
	{
		return message;
	}

	public VersionCheckerResult getResult()
	{
		return result;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isManualCheckFlag()
	{
		return manualCheckFlag;
	}
}

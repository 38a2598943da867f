package edu.valrotra.epo.jamaseis.updater;

import edu.valrotra.epo.jamaseis.UI.ILaunchBrowser;
import edu.valrotra.epo.jamaseis.UI.LaunchBrowser;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionChecker;
import edu.valrotra.epo.jamaseis.network.versionChecker.VersionCheckerResult;

import javax.swing.JOptionPane;

/**
 * Gets a new version: opens the download site the server names in the web browser, where the
 * installer is.
 */
public final class JamaseisUpdater
{
   /**
    * What to do.
    */
   public enum Type
   {
      /** Download the installer of the latest version */
      UPDATE
   }

   JamaseisUpdater()
   {
   }

   /**
    * Run the updater.
    *
    * @param type what to do
    * @param downloadSite the download site, or null to ask the server for it
    * @return TRUE when the download site was opened, or the error text
    */
   public Object update(Type type, String downloadSite)
   {
      String error = null;
      if (downloadSite == null)
      {
         final VersionCheckerResult result = new VersionChecker().checkVersion(null);
         error = result.getErrorMessage();
         downloadSite = result.getDownloadSite();
      }
      if (error == null)
      {
         final ILaunchBrowser launchBrowser = LaunchBrowser.getInstance();
         if (downloadSite == null || downloadSite.isEmpty())
         {
            error = "the server names no download site";
         }
         else if (!launchBrowser.showURL(downloadSite))
         {
            error = launchBrowser.getErrorMessage();
         }
      }
      if (error != null)
      {
         DialogUtils.showMessageDialog(null, "Could not open the download site of the installer:\n" + error, "Update",
            JOptionPane.WARNING_MESSAGE);
         return error;
      }
      return Boolean.TRUE;
   }
}

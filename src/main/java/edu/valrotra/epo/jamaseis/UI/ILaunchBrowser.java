/*
 * Declares a browser-launcher contract: an enabled flag, a launch command, a stored error message,
 * and ways to open a URI, a URL string or a URL. The static getDesktop helper returns the platform
 * Desktop only when it can browse. The default showURL(URL) converts the URL to a URI, delegates
 * to showURI, and records the exception text as the error message when conversion or launching
 * throws.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

public interface ILaunchBrowser extends TextConstants
{
   public final static String NO_ERROR = "No error";

   public final static int NON_WINDOWS = 0;

   //========================================================================
   /**
    * @return a desktop if supported, null otherwise
    */
   public static Desktop getDesktop()
   {
      if ( Desktop.isDesktopSupported() )
      {
         Desktop desktop = Desktop.getDesktop();
         // Desktop support alone is not enough, since the BROWSE action can still be missing, and
         // callers then get null just as with no desktop at all.
         if ( desktop.isSupported( Desktop.Action.BROWSE ) )
         {
            return desktop;
         }
      }
      return null;
   }

   public String getErrorMessage();

   //========================================================================
   public String getLaunchBrowserCommand();

   //========================================================================
   public boolean isEnabled();

   //========================================================================
   public boolean launchBrowser( String url );

   //========================================================================
   public void setEnabled( boolean enabled );

   public void setErrorMessage( String errorMessage );

   //========================================================================
   public void setLaunchBrowserCommand( String command );

   //========================================================================
   public boolean showURI( URI uri );

   //========================================================================
   public boolean showURL( String url );

   /** Shows the specified URL in the user default browser
    *
    * @param url Url to be shown
    * @return True for success
    */
   public default boolean showURL( URL url )
   {
      try
      {
         // toURI throws for URLs that are not valid URIs, such as ones with unescaped spaces, and
         // that case ends in the catch and returns false.
         return showURI( url.toURI() );
      } catch ( Exception ex )
      {
         setErrorMessage( ex.toString() );
      }
      return false;
   }

}

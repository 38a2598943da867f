package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.awt.Desktop;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * <p>Public utility class to launch the user's default web browser or open a web browser to a URL address.</p>
 */
public class LaunchBrowser implements ILaunchBrowser
{
	private static String	UBOPENSP_STR	= "/usr/bin/open ";
	private static String	XDG_OPEN_STR	= "xdg-open ";


	public static boolean checkResponseCodeOK(int responseCode)
	{
		return( responseCode == HttpURLConnection.HTTP_OK );
	}

	public static boolean checkResponseCodeOK(URL url)
	{
		return( getResponseCode( url ) == HttpURLConnection.HTTP_OK );
	}

	public static boolean checkResponseCodeOK(URLConnection urlConnection)
	{
		return( getResponseCode( urlConnection ) == HttpURLConnection.HTTP_OK );
	}

	public static ILaunchBrowser getInstance()
	{
		// Each call returns a separate instance with its own settings and error state.
		return new LaunchBrowser();
	}

	public static int getResponseCode(URL url)
	{
		try
		{
			return getResponseCode( url.openConnection() );
		}
		catch( Exception ex )
		{
		}
		return -1;
	}

	/**
	 * A non-HTTP connection counts as OK once its input stream opens. Any exception gives -1.
	 */
	public static int getResponseCode(URLConnection urlConnection)
	{
		try
		{
			if( urlConnection instanceof HttpURLConnection )
			{
				return ( (HttpURLConnection)urlConnection ).getResponseCode();
			}
			else
			{
				InputStream inpStream = urlConnection.getInputStream();
				inpStream.close();
				return HttpURLConnection.HTTP_OK;
			}
		}
		catch( Exception ex )
		{
		}
		return -1;
	}

	public static boolean isURLAddress(String str)
	{
		if( str != null && str.length() > 0 )
		{
			int pp;
			if( (pp=str.indexOf( "://", 1 )) > 0 && pp <= 10 )
			{
				while( --pp >= 0 )
				{
					if( ! Character.isLetterOrDigit( str.charAt( pp ) ))
					{
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	public static URLConnection openConnection(URL url)
	{
		try
		{
			return url.openConnection();
		}
		catch( Exception ex )
		{
			return null;
		}
	}
	/**
	 * <p>This method waits for a specified maximum duration for an
	 * internet server referenced by the specified URL to become
	 * available.<p>
	 * <p>This method polls the server at the given check interval.</p>
	 *
	 * @param url
	 * @param timeOutMs
	 * @param checkIntvlMs
	 * @return true  if server responded,<br>
	 *         false if interrupted while waiting, or<br>
	 *         false if unable to establish connectivity within the
	 *         specified timeOutMs (a timeOutMs <= 0 waits without limit).
	 */
	public static boolean waitForURLAvailable(URL url, int timeOutMs, int checkIntvlMs)
	{
		// Try once.
		URLConnection connection;
		boolean connected = false;
		// One immediate try; after that, the loop sleeps before every poll.
		if(	( connection=openConnection(url) ) != null
			&& checkAndDisconnect(connection) )
		{
			connected = true;
		}
		else
		{
			long beginTimeMs;
			beginTimeMs = System.currentTimeMillis();

			while( true )
			{
				// Wait for a bit (check interval) before polling.
				try
				{
					// checkIntvlMs must not be negative, or sleep throws IllegalArgumentException.
					// An interrupt ends the wait with false.
					Thread.sleep( checkIntvlMs );
				}
				catch( InterruptedException ex )
				{
					break;
				}

				// The timeout is checked only after a failed poll, so the wait can exceed
				// timeOutMs by about one interval plus connection time. With timeOutMs <= 0 it
				// loops until success or interrupt.
				if( (connection=openConnection(url)) != null
					&& checkAndDisconnect(connection) )
				{
					connected = true;
					break;
				}
				else if( timeOutMs > 0
					  && (System.currentTimeMillis() - beginTimeMs) > timeOutMs )
				{
					break;
				}
			}
		}

		return connected;
	}

	private static boolean checkAndDisconnect(URLConnection connection)
	{
		try
		{
			return checkResponseCodeOK( connection );
		}
		finally
		{
			if( connection instanceof HttpURLConnection )
			{
				( (HttpURLConnection)connection ).disconnect();
			}
		}
	}

	private volatile boolean browserLaunchEnabledFlag = true;


	private volatile String errorMessage = null;
	private volatile String launchBrowserCommand = "";

	private LaunchBrowser()
	{
	}

	public void clearErrorMessage()
	{
		errorMessage = null;
	}

	public boolean getErrorFlag()
	{
		return (errorMessage != null);
	}

	public String getErrorMessage()
	{
		return (errorMessage != null) ? errorMessage : "No error";
	}

	public String getLaunchBrowserCommand()
	{
		return launchBrowserCommand;
	}

	public boolean isEnabled()
	{
		return browserLaunchEnabledFlag;
	}

	/**
	 * Default model for launching a browser:<br>
	 * <table border="1">
	 * <tr><td>Windows</td>
	 *     <td>rundll32 url.dll,FileProtocolHandler http://&lt;uri_string&gt;</td></tr>
	 * <tr><td>Mac</td>
	 *     <td>/usr/bin/open http://&lt;uri_string&gt;</td></tr>
	 * <tr><td>Linux</td>
	 *     <td>xdg-open http://&lt;uri_string&gt;</td></tr>
	 * </table>
	 */
	public boolean launchBrowser(String uriString)
	{
		// Cleared first because setErrorMessage keeps only the first message. A disabled launcher
		// reports success without running anything.
		this.clearErrorMessage();
		if( ! browserLaunchEnabledFlag )
		{
			return true;
		}

		final String[] cmdarray;
		if( launchBrowserCommand.isEmpty() )
		{
			switch( UtilFns.getOperatingSystem() )
			{
				case MAC:
					// The constants end in a space, and trim keeps it out of the program name.
					cmdarray = new String[] { UBOPENSP_STR.trim(), uriString };
					break;

				case WINDOWS:
					cmdarray = new String[]
					{
						"rundll32", "url.dll,FileProtocolHandler",
						uriString
					};
					break;

				default:
					cmdarray = new String[] { XDG_OPEN_STR.trim(), uriString };
					break;
			}
		}
		else
		{
			// A custom command is split on whitespace, and the URI is appended as the last
			// argument.
			final StringTokenizer stkzr = new StringTokenizer(
						launchBrowserCommand );
			cmdarray = new String[ stkzr.countTokens() + 1 ];
			int elem = 0;
			while( stkzr.hasMoreTokens() )
			{
				cmdarray[ elem ] = stkzr.nextToken();
				++elem;
			}
			cmdarray[ elem ] = uriString;
		}

		try
		{
			// Success means the process started, not that a page opened.
			Runtime.getRuntime().exec( cmdarray );
			return true;
		}
		catch( Exception ex )
		{
			final String errStr =
					"Runtime.exec('" + Arrays.asList( cmdarray ) + "') exception:  " + ex;
			setErrorMessage( errStr );
			return false;
		}
	}

	public void setEnabled(boolean flag)
	{
		if( browserLaunchEnabledFlag != flag )
		{

			browserLaunchEnabledFlag = flag;
		}
	}

	public void setErrorMessage(String message)
	{
		// Keeps the first message until clearErrorMessage runs.
		if( errorMessage == null )
		{
			errorMessage = message;
		}
	}

	public void setLaunchBrowserCommand(String launchBrowserCommand)
	{
		// Null and empty both mean "use the platform default".
		if( launchBrowserCommand == null || launchBrowserCommand.isEmpty() )
		{
			launchBrowserCommand = "";
		}

		if( ! launchBrowserCommand.equals( this.launchBrowserCommand ))
		{
			this.launchBrowserCommand = launchBrowserCommand;
		}
	}

	/**
	 * If no default command is defined by setLaunchBrowserCommand(String launchBrowserCommand), we try the exposed
	 * cross platform device Desktop.browse(URI).
	 */
	public boolean showURI(final URI uri)
	{
		this.clearErrorMessage();
		if( ! browserLaunchEnabledFlag )
		{
			return true;
		}

		// Desktop.browse is tried only when there is no custom command. A missing Desktop or any
		// failure falls through to launchBrowser.
		if( launchBrowserCommand.isEmpty() )
		{
			final Desktop desktop = ILaunchBrowser.getDesktop();
			if( desktop != null )
			{
				try
				{
					desktop.browse( uri );
					return true;
				}
				catch( Exception ex )
				{
				}
			}
		}

		return launchBrowser( uri.toString() );
	}
	
	/**
	 * If no default command is defined by setLaunchBrowserCommand(String launchBrowserCommand), we try the
	 * exposed cross platform device Desktop.browse(URI).
	 */
	public boolean showURL(String uriString)
	{
		this.clearErrorMessage();
		if( ! browserLaunchEnabledFlag )
		{
			return true;
		}

		// As in showURI; an unparsable uriString also falls through to launchBrowser.
		if( launchBrowserCommand.isEmpty() )
		{
			final Desktop desktop = ILaunchBrowser.getDesktop();
			if( desktop != null )
			{
				try
				{
					desktop.browse( new URI( uriString ) );
					return true;
				}
				catch( Exception ex )
				{
				}
			}
		}

		return launchBrowser( uriString );
	}
}

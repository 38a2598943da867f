/*
 * Maps help topics to URLs read from a properties file and opens them in the browser. The
 * constructor loads the file once. If the file is missing or unreadable, the problem is only
 * logged and the map stays empty, so every topic fails. showTopic tries the topic's URL, then the
 * MAIN topic's URL, and reports failure through the log and an error dialog.
 */
package edu.valrotra.epo.jamaseis.UI.help;

import edu.valrotra.epo.jamaseis.UI.ILaunchBrowser;
import edu.valrotra.epo.jamaseis.UI.LaunchBrowser;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.Logger;

public final class HelpWindow
{		
	private static final String helpPropsFilename = "Help/help.props";
	
	private static final Logger logger = JamaseisLog.getLogger(HelpWindow.class);
	
	private final Properties helpProps;
	private final ILaunchBrowser launchBrowser;
		
	public HelpWindow()
	{		
		launchBrowser = LaunchBrowser.getInstance();
		
		helpProps = new Properties();
		
		// The path is relative, so it resolves against the process working directory.
		try (FileInputStream in = new FileInputStream(helpPropsFilename))
		{
			helpProps.load(in);
		}
		catch (Exception ex)
		{
			logger.warn("could not load help properties ({}): {}", helpPropsFilename, ex.getLocalizedMessage());
		}		
	}

	private String getUrl(HelpTopic topic)
	{
		// The key is topic.toString(). A blank or whitespace-only value counts as missing, so
		// showTopic falls back to MAIN.
		String url = helpProps.getProperty(topic.toString());
		
		if (url != null)
		{
			url = url.trim();
			
			if (url.length() == 0)
			{
				url = null;
			}
		}
	
		return url;
	}

	public void showTopic(HelpTopic topic)
	{		
		String urlString = getUrl(topic);
		
		if (urlString == null)
		{
			urlString = getUrl(HelpTopic.MAIN);
		}
		
		// Short-circuiting means showURL is only tried when a URL exists, and the launcher's error
		// message is read only after showURL returns false.
		if (urlString == null || !launchBrowser.showURL(urlString))
		{
			String error;
						
			error = "Unable to display help window (" + topic.toString() + "): ";
			
			if (urlString == null)
			{
				error += "no URL found for topic";
			}
			else
			{
				error += launchBrowser.getErrorMessage();
			}
	
			logger.warn(error);
			DialogUtils.showMessageDialog(null, error, "Help Window Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}

/*
 * Starts the application. Preferences and logging are set up first, the option instances are
 * obtained, a proxy authenticator is installed, and then the start-up process runs. A preference
 * error is only logged after the logger has been configured.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.options.JamaseisPreferences;
import edu.valrotra.epo.jamaseis.options.JamaseisSourceOptions;
import edu.valrotra.epo.jamaseis.options.ProxySettingOptions;
import edu.valrotra.epo.jamaseis.proxy.ProxySettings;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public final class jAmaseis {

	public static synchronized void main(String[] args) {
		// The returned error is held until the next line configures the logger, and is then logged
		// as a warning. A null result means no error was reported.
		String error = JamaseisPreferences.configure();
		JamaseisLog.configureLogger(true);
		if (error != null)
			JamaseisPreferences.getLogger().warn("Error configuring the preferences ({})", error);
		// The returned instances are discarded; these calls are made only for their effect before
		// start-up runs.
		JamaseisOptions.getInstance();
		JamaseisSourceOptions.getInstance();
		ProxySettingOptions.getInstance();
		setDefaultAuthenticator();
		new StartUpProcess().run();
	}
	
	/**
	 * This is a custom replacement of the Authenticator to use with a proxy server.
	 * The proxy credentials are read from the system properties.
	 */
	public static void setDefaultAuthenticator() {
		Authenticator.setDefault(new Authenticator() {
	        @Override
	        protected PasswordAuthentication getPasswordAuthentication() {
	            // Credentials are supplied only for proxy requests, and only when both the
	            // username and password system properties are set. In every other case null is
	            // returned and no credentials are offered.
	            if (getRequestorType() == Authenticator.RequestorType.PROXY) {
		        	String user = System.getProperty(ProxySettings.PROXY_USERNAME_KEY);
		        	if (user == null)
		        		return null;
		        	String password = System.getProperty(ProxySettings.PROXY_PASSWORD_KEY);
		        	if (password == null)
		        		return null;
		            return new PasswordAuthentication(user, password.toCharArray());
	            }
	            else
	                return null;
	        }
	    });
	}
	
	/**
	 * Private constructor to enforce static scope.
	 */
	private jAmaseis() {
		/* not called */
	}
}

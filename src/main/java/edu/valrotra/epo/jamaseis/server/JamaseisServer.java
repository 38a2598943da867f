/*
 * Runs the server as an Apache Commons Daemon. The constructor configures logging, reads options,
 * installs a preferences factory and an in-memory device manager, and builds the data link sender,
 * the stream manager and an optional web server. init then prepares the stream manager and, when a
 * socket port is set, opens the socket listener. start launches the sender thread, the listener,
 * the web server and the stream manager, and stop and destroy shut them down again. main runs the
 * same init and start sequence directly, and each phase returns its error so the public method can
 * log it as fatal and rethrow it.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.FileMonitor;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.datalink.DataLinkSender;
import edu.valrotra.epo.jamaseis.device.DeviceManager;
import edu.valrotra.epo.jamaseis.device.DeviceManagerMemory;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.prefs.PreferencesFactoryConst;
import edu.valrotra.epo.jamaseis.sysprefs.NullPreferencesFactory;
import edu.valrotra.epo.jamaseis.version.VersionManager;

import java.io.IOException;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;
import org.apache.logging.log4j.Logger;

public final class JamaseisServer implements Daemon, PreferencesFactoryConst  {

   private static final Logger log = JamaseisLog.getLogger("server");
   public static final String SERVER_LOG_CONFIG_FILENAME = "serverLogConfig.xml";

   /**
    * Returns the logger used by the Jamaseis server.
    */
   public static Logger getLogger() {
      return log;
   }

   public static void main(String[] args) {
      try {
	 test(args);
      } catch (Throwable t) {
	 t.printStackTrace();
	 System.exit(1);
      }
   }

   //----- Testing

   public static void test(String[] args) throws Exception {
      // Called before the server is constructed, because the constructor reads the options that
      // use this default.
      ServerOptionsManager.setWebserverPortNumdefault(9080);
      final JamaseisServer server =  new JamaseisServer();
      // Runs on JVM exit; destroy still runs when stop throws, because that error is only logged.
      Thread shutdownHook = new Thread("ServerShutdownHook") {
	 public void run() {
	    try {
	       server.stop();
	    } catch (Exception ex) {
	       log.error("stop error", ex);
	    }
	    server.destroy();
	 }
      };
      Runtime.getRuntime().addShutdownHook(shutdownHook);
      // A null context is passed; init never reads it.
      server.init(null);
      server.start();
   }

   //----- Members

   //----- Networking
   private ConnectionListener connectionListener;
   private final DataLinkSender dataLinkSender;

   private final StreamManager manager;

   private final ServerOptionsManager serverOptions;
   private final WebServer webServer;

   //----- Construction

   public JamaseisServer() {
      //----- Configure logger
      JamaseisLog.configureLogger(SERVER_LOG_CONFIG_FILENAME);

      //----- Read options
      serverOptions = new ServerOptionsManager();

      //----- Set up web server logger
      WebServerLogger.init(serverOptions);

      // Set before any java.util.prefs use, because the factory property is read when preferences
      // are first accessed.
      System.setProperty("java.util.prefs.PreferencesFactory", NullPreferencesFactory.class.getName());
      DeviceManager.setInstance(new DeviceManagerMemory());

      //----- Create data link sender
      dataLinkSender = DataLinkSender.createDataLinkSender(serverOptions);

      //----- Create stream manager
      manager = StreamManagerFactory.createStreamManager(
	 StreamManagerFactory.DEFAULT_STREAM_CONFIGURATION_FILE, serverOptions, dataLinkSender);

      WebServer webServer = null;
      // A port of zero or less leaves webServer null, and every lifecycle method then skips it.
      if (serverOptions.getWebserverPortNum() > 0) {
	 webServer = new WebServer(serverOptions);
      }
      this.webServer = webServer;
   }

   //----- Methods

   public void destroy() {
      // Cleared to null so that a second destroy call skips the listener.
      if (connectionListener != null) {
	 connectionListener.destroy();
	 connectionListener = null;
      }

      if (webServer != null) {
	 webServer.destroy();
      }

      if (dataLinkSender != null) {
	 dataLinkSender.destroy();
      }
   }

   @Override
   public void init(DaemonContext dc) throws DaemonInitException, Exception {
      // The error is returned rather than thrown so the log form can be chosen: a
      // DaemonInitException is logged with only its message, and anything else with its stack
      // trace.
      Exception error = initNow();
      if (error != null) {
	 String msg = "jAmaseis Server did not start successfully due to an initialization error";
	 if (error instanceof DaemonInitException) {
	    log.fatal("{}: {}", msg, error.getLocalizedMessage());
	 } else {
	    log.fatal(msg, error);
	 }
	 throw error;
      }
   }

   private Exception initNow() {
      try {
	 log.info("Initializing jAmaseis server version {} on port {}", 
	    VersionManager.getVersionManager().getVersionInformation(), serverOptions.getPortNumber());
	 log.info(UtilFns.getSystemInfo());

	 String s;
	 // The stream manager reports failure as a non-null message, which is wrapped in a
	 // DaemonInitException.
	 if ((s = manager.init()) != null) {
	    return new DaemonInitException(s);
	 }

	 // A port of zero or less creates no socket listener, so start then needs the web server to
	 // exist.
	 if (serverOptions.getPortNumber() > 0) {
	    try {
	       connectionListener = new SocketConnectionListener(manager, serverOptions);
	    } catch (IOException ex) {
	       return new DaemonInitException("IO Exception while trying to listen on port " + serverOptions.getPortNumber(), ex);
	    } catch (SecurityException ex) {
	       return new DaemonInitException("Permission error while trying to listen on port " + serverOptions.getPortNumber(), ex);
	    }
	 }

	 if (webServer != null) {
	    webServer.init(manager);
	 }
	 return null;
      } catch (Exception ex) {
	 return ex;
      }
   }

   @Override
   public void start() throws Exception {
      Exception error = startNow();
      if (error != null) {
	 String msg = "jAmaseis Server did not start successfully";
	 log.fatal(msg, error);
	 throw error;
      }
   }

   private Exception startNow() {
      // The sender thread starts before the server check below, so it is already running even when
      // start fails for lack of a server.
      if (dataLinkSender != null) {
	    (new Thread(dataLinkSender)).start();
	 }
	 try {
	    // At least one of the socket listener or the web server must exist; with neither, start
	    // fails with IllegalStateException.
	    if (connectionListener == null && webServer == null) {
	       return new IllegalStateException("Cannot start without a server");
	    }
	    if (connectionListener != null) {
	       log.info("Starting jAmaseis server.");
	       connectionListener.start();
	    }
	    if (webServer != null) {
	       log.info("Starting web server.");
	       webServer.start();
	    }
	    FileMonitor.checkDirectories(serverOptions);
	    manager.start();
	    return null;
	 } catch (Exception ex) {
	    return ex;
	 }
   }

   @Override
   public void stop() throws Exception {
       
      Exception error = stopNow();
      
      if (error != null) {
	 String msg = "jAmaseis Server did not stop successfully";
	 log.fatal(msg, error);
	 throw error;
      }
   }

   private Exception stopNow() {
      // The listener and the web server are each stopped even if the other fails; if both fail,
      // only the web server's exception is returned.
      Exception doneException = null;

      FileMonitor.terminate();

      if (dataLinkSender != null) {
	 dataLinkSender.stop();
      }

      if (connectionListener != null) {
	 log.info("Stopping jAmaises Server");
	 try {
	    connectionListener.stop();
	 } catch (Exception ex) {
	    doneException = ex;
	 }
      }

      ProtocolManager pm = ProtocolManager.getProtocolMonitor();
      pm.terminate();

      if (webServer != null) {
	 log.info("Stopping web server.");
	 try {
	    webServer.stop();
	 } catch (Exception ex) {
	    doneException = ex;
	 }
      }

      manager.stop();
      
      return doneException;
   }
}

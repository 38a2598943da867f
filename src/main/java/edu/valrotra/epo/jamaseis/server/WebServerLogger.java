/*
 * Routes Jetty's log into the log4j web server logger: init installs a JettyLogger named "jetty"
 * as Jetty's log, and every level method funnels into the private log method, which checks that
 * log4j has the level enabled and that the message is not ignored before prefixing the Jetty
 * logger name. newLogger gives child loggers the same ignore pattern, so the filter covers every
 * logger Jetty creates.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.util.log.AbstractLogger;
import org.eclipse.jetty.util.log.Log;

/**
 * The logger of the web server. init also sends the log of Jetty to it, leaving out the messages
 * that match the option "webserverlogmsgignore".
 */
public final class WebServerLogger
{
   /**
    * Jetty's log, written to the web server logger.
    */
   private static final class JettyLogger extends AbstractLogger
   {
      /** Messages to leave out, or null */
      private final Pattern ignorePattern;

      /** The Jetty logger name */
      private final String name;

      private JettyLogger(String name, Pattern ignorePattern)
      {
         this.name = name;
         this.ignorePattern = ignorePattern;
      }

      @Override
      public void debug(String msg, Object... args)
      {
         log(Level.DEBUG, msg, args);
      }

      @Override
      public void debug(String msg, Throwable thrown)
      {
         log(Level.DEBUG, msg, thrown);
      }

      @Override
      public void debug(Throwable thrown)
      {
         log(Level.DEBUG, "", thrown);
      }

      @Override
      public String getName()
      {
         return name;
      }

      @Override
      public void ignore(Throwable ignored)
      {
         // Ignored exceptions go to TRACE, so they appear only when the web server logger is set
         // to trace.
         log(Level.TRACE, "ignored", ignored);
      }

      @Override
      public void info(String msg, Object... args)
      {
         log(Level.INFO, msg, args);
      }

      @Override
      public void info(String msg, Throwable thrown)
      {
         log(Level.INFO, msg, thrown);
      }

      @Override
      public void info(Throwable thrown)
      {
         log(Level.INFO, "", thrown);
      }

      /**
       * Jetty asks this before building debug output, so its debug level follows the log4j
       * configuration of the web server logger.
       */
      @Override
      public boolean isDebugEnabled()
      {
         return logger.isDebugEnabled();
      }

      private void log(Level level, String msg, Object... args)
      {
         // String.valueOf turns a null message into "null", so the matcher never gets null;
         // matches() needs the whole message to match, so a pattern covering only part of a
         // message leaves it in.
         if (logger.isEnabled(level)
            && (ignorePattern == null || !ignorePattern.matcher(String.valueOf(msg)).matches()))
         {
            // The args are passed on unchanged, so the {} placeholders in Jetty's messages are
            // filled by log4j.
            logger.log(level, name + ": " + msg, args);
         }
      }

      @Override
      protected org.eclipse.jetty.util.log.Logger newLogger(String fullname)
      {
         // Passing the same pattern keeps the filter on the loggers Jetty creates by name.
         return new JettyLogger(fullname, ignorePattern);
      }

      @Override
      public void setDebugEnabled(boolean enabled)
      {
      }

      @Override
      public void warn(String msg, Object... args)
      {
         log(Level.WARN, msg, args);
      }

      @Override
      public void warn(String msg, Throwable thrown)
      {
         log(Level.WARN, msg, thrown);
      }

      @Override
      public void warn(Throwable thrown)
      {
         log(Level.WARN, "", thrown);
      }
   }

   /** The log4j logger; serverLogConfig.xml writes it to webserverLogs.log */
   private static final Logger logger = JamaseisLog.getLogger("edu.valrotra.epo.jamaseis.webserver");

   public static Logger getLogger()
   {
      return logger;
   }

   /**
    * Sends Jetty's log to the web server logger.
    *
    * @param serverOptions the server options
    */
   public static void init(ServerOptionsManager serverOptions)
   {
      final String ignore = serverOptions.getWebserverLogMsgIgnore();
      // An empty option means no filter; DOTALL lets '.' also match line breaks, so multi-line
      // messages can be matched as a whole.
      Log.setLog(new JettyLogger("jetty", ignore.isEmpty() ? null : Pattern.compile(ignore, Pattern.DOTALL)));
   }

   private WebServerLogger()
   {
   }
}

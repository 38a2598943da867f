package edu.valrotra.epo.jamaseis.options;

import edu.valrotra.epo.jamaseis.common.JamaseisProperties;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.TimeZone;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import org.apache.logging.log4j.Logger;

public class JamaseisPreferences implements TimeConstants {
    /** Key to identify a boolean configuration value in the preferences: <code>{@value}</code> */
    private static final String CONFIGURED_KEY = "isConfigured";
    
    /** default filename for backup and retrieval of the preferences to filesystem */
    private static final String defaultPreferencesFilename;
    
    /** path name of user's preferences, needs to be unique to this package */
    private static final String pathName = JamaseisProperties.getProperty(JamaseisProperties.Key.JAMASEIS_PREFERENCES_PATHNAME);

    /**
     * Null means not yet configured. Once it is set, configure() returns at once and never reports
     * a message again.
     */
    private static volatile Preferences preferences;

    static {
        // remove whitespace, map pathName to String usable as a filename
        String s = pathName.replaceAll("/", " ");
        s = s.trim().replaceAll(" ", "_");
        defaultPreferencesFilename = s + ".xml";
    }

    /**
     * Configure JAMA-SEIS Preferences for active use.
     * <p>
     * To avoid unnecessary overhead, this method does nothing after first successful call.
     * <p>
     * Side-effect: (re-) sets the TimeZone.default to the configured default time zone
     * 

     * @return a message if the preferences could not be created for any reason, {@code null} otherwise
     */
    public static String configure() {
        // If node() throws, this stays null and the next call tries again.
        if (preferences != null) { return null; }
        String s;

        s = JamaseisProperties.getProperty(JamaseisProperties.Key.JAMASEIS_TIMEZONE_DEFAULT);
        TimeZone tz = TimeZone.getTimeZone(s);

        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad property
        // value silently yields GMT.
        if (!tz.equals(TimeZone.getDefault())) {
            TimeZone.setDefault(tz);
        }

        // The time zone is set up before anything else, otherwise the loggers' date and time stamps may be off.
        //
        // Problems creating the preferences node are reported on System.err by the Preferences implementation;
        // capture that output and return it as the error message.

        PrintStream stdErr = System.err;
        ByteArrayOutputStream s1 = new ByteArrayOutputStream();
        String s2 = "";
        try {
            // System.err is process-wide, so anything any thread writes to it in this window ends
            // up in the returned message.
            System.setErr(new PrintStream(s1));
            preferences = Preferences.userRoot().node(pathName);
        } finally {
            // The stream is restored before the output is inspected, and also when node() throws.
            System.setErr(stdErr);
            /*
             * WindowsPreferences reports a two-line warning when it cannot
             * open the registry root node and then goes on; that warning alone
             * is not treated as an error.
             */
           s2 = s1.toString();
           s2 = s2.trim();
           if (s2.isEmpty()) {
               s2 = null;
           } else {
               // The warning is ignored only when the trimmed output is exactly two lines, meaning
               // one newline and no second one.
               int first = s2.indexOf('\n');
               int second = s2.indexOf('\n', first + 1);
               if (first != -1 && second == -1) {
                  String XXX = s2.substring(0, first).trim();
                  String YYY = (s2.substring(first+1)).trim();
                  // \Q...\E matches the text literally, so the dots and backslashes are not regex
                  // syntax.
                  if (XXX.matches(".*\\Qjava.util.prefs.WindowsPreferences\\E.*")
                        && YYY.matches(".*\\QSoftware\\JavaSoft\\Prefs\\E.*") ) {
                     s2 = null;
                  }
               }
           }
        }

        return s2;
    }

    /**
     * Export the preferences to the specified OutputStream.
     * <p>
     * This is a convenience method; it improves readability on the caller's side,
     * but makes hidden assumption about what class the caller may need.
     * 

     * @param os - OutputStream to use when exporting preferences
     * @throws IOException if an I/O error prevented writing preferences to the OutputStream
     * @throws BackingStoreException unable to retrieve or update the preferences
     */
    public static void exportPreferences(OutputStream os)
    throws IOException, BackingStoreException {
        // This goes through configure(), so it may reset the default time zone.
        JamaseisPreferences.getPreferences().exportSubtree(os);
    }

    /**
     * Returns an initialized logger suitable for use.
     * 

     * @return configured logger
     */
    public static Logger getLogger() {
        return JamaseisLog.getLogger(JamaseisPreferences.class);
    }

    /**
     * Returns the preferences, configuring them first if needed.
     * 

     * @return configured preferences
     * @see #configure()
     */
    public static Preferences getPreferences() {
        configure();
        return preferences;
    }

    /**
     * Read set of preferences from the specified input stream.
     * <p>
     * This is a convenience method; this method is just a wrapper but it offers
     * a chance to limit what classes are included in the API.
     * <p>
     * The preferences in the data replace the preferences in memory with the same pathNames.
     * <p>
     * There is no corresponding importSubtree().
     * 

     * @param is - InputStream to use when importing preferences
     * @throws IOException if an I/O error prevented reading preferences from the InputStream
     * @throws InvalidPreferencesFormatException
     *    data in the stream does not represent a validly encoded set of preferences
     *    or data in the data was malformed
     */
    public static void importPreferences(InputStream is)
    throws IOException, InvalidPreferencesFormatException {
        // This does not call configure(). Values go to whatever paths the XML names, which need
        // not be pathName.
        Preferences.importPreferences(is);
    }

    /**
     * Returns {@code true} if the CONFIGURED_KEY has been set in the preferences.
     * <p>
     * @return {@code true} if the key is set to true, {@code false} otherwise
     */
    public static boolean isConfigured(Preferences prefs) {
        // A missing key counts as not configured.
        boolean b = prefs.getBoolean(CONFIGURED_KEY, false);

        return b;
    }

    public static void main(String[] args) {
        JamaseisLog.configureLogger();
        Logger log = getLogger();
        // These are exit-status bits: 0x01 means no preferences, 0x10 an invalid option, 0x20 an
        // I/O error and 0x80 any other error.
        int result = 0;
        int index = 0;
        boolean usage = true;       // if there are no arguments or they are wrong we will do usage
        FileInputStream is = null;
        FileOutputStream os = null;

        // Only the first argument is taken as the option. A second one is the file name, and any
        // further arguments are ignored.
        if (args.length > index) {
           String s = null;
           String key = args[index++];

           usage = false;
           try {
               if (key.equals("-removepref")) {
                   if (removePreferences()) {
                       log.info("removed preferences ({})", pathName);
                   } else {
                       result = result | 0x01;
                       log.warn("preferences do not exist ({})", pathName);
                   }
               } else if (key.equals("-exportpref")) {
                   if (args.length > index) {
                      s = args[index++];
                   } else {
                      s = defaultPreferencesFilename;
                   }
                   // This check comes first because getPreferences() would create the node and
                   // export an empty one.
                   if (!preferencesExist()) {
                       result = result | 0x01;
                       log.warn("preferences do not exist ({})", pathName);
                   } else {
                       os = new FileOutputStream(s);
                       exportPreferences(os);
                       log.info("exported preferences: {}", s);
                       // The stream is set to null after closing so the finally block does not
                       // close it a second time.
                       os.close();
                       os = null;
                   }
               } else if (key.equals("-importpref")) {
                   if (args.length > index) {
                      s = args[index++];
                   } else {
                      s = defaultPreferencesFilename;
                   }
                   is = new FileInputStream(s);
                   importPreferences(is);
                   log.info("imported preferences: {}",s);
                   is.close();
                   is = null;
               } else if (key.equals("-help")) {
                   usage = true;
                   // the code below handles this case
               } else {
                   // An unknown option both sets an error bit and prints usage.
                   result = result | 0x10;
                   log.error("invalid option: {}", key);
                   usage = true;
               }
           } catch (IOException e) {
               result = result | 0x20;
               log.error("I/O error with {} {}: {}", key, s, e);
           } catch (Exception e) {
               result = result | 0x80;
               log.error("Error with {} {}:", key, s, e);
           } finally {
               UtilFns.closeQuietly(is);
               UtilFns.closeQuietly(os);
           }
        }

        if (usage) {
            System.out.print(("Usage: " + JamaseisPreferences.class.getName() + " OPTION [FILE]" +
                  "\nwhere OPTION may be one the following:"     +
                  "\n-exportpref  export preferences to a file (default file is "  + defaultPreferencesFilename + ")" +
                  "\n-help        display this help information"                                                       +
                  "\n-importpref  import preferences from a file (default file is "+ defaultPreferencesFilename + ")" +
                  "\n-removepref  remove the preferences"                                                              + "\n"));
        }
        // The process exits even after printing usage, so -help and running with no arguments both
        // exit with 0.
        System.exit(result);
    }

    /**
     * Tests whether the preferences node for this class has been created in the backing store
     * @return {@code true} if the preferences exist, {@code false} otherwise
     * @throws BackingStoreException if this operation cannot be completed due to a failure in the backing store, or inability to communicate with it.
     */
    public static boolean preferencesExist()
    throws BackingStoreException {
        return Preferences.userRoot().nodeExists(pathName);
    }

    /**
     * Remove the preferences.
     * <p>
     * The preferences's node is flushed after it is removed.
     * 

     * @return {@code true} if the preferences were found and removed, {@code false} if preferences were not found
     * @throws BackingStoreException if this operation cannot be completed due to a failure in the backing store, or inability to communicate with it.
     */
    public static boolean removePreferences()
    throws BackingStoreException {
        // This check comes before getPreferences(), which would otherwise create the node just to
        // remove it.
        if (!preferencesExist()) {
           return false;
        }

        Preferences prefs = getPreferences();
        prefs.removeNode();
        // Flushing writes the removal through to the backing store.
        prefs.flush();
        return true;
    }

    /**
     * Sets the CONFIGURED_KEY in the preferences.
     * 

     *     @param prefs set the CONFIGURED_KEY for prefs as true
     */
    public static void setConfigured(Preferences prefs) {
        prefs.putBoolean(CONFIGURED_KEY, true);
    }
}

/*
 * Decides how often a web services client may poll, using a tab-free text configuration file in
 * which each non-comment line holds a username pattern, a password, a URL pattern and an optional
 * interval. The file is parsed into entries when the manager is built and again whenever its
 * modification time differs from the one last read. A request with an empty URL is checked against
 * the server options' password and interval instead of the file. A request with a URL takes the
 * interval of the first entry, in file order, that matches all three credentials; no match yields
 * 0.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Logger;

public class WebServicesPollingManager implements TextConstants{

    /**
     * Parses one configuration line left to right into four fields; the parse position is kept in
     * start, so the getPattern and getString calls must run in the constructor's order.
     */
    private static class WebServicesPolllingEntry {
        
        private final static String SEP_TEXT = "\t";
        private final String password;
        private final Pattern username;
        private final Pattern wsurl;
        private final int polling_interval;
        
        /**
         * A missing fourth field stores -1, which the lookup reads as "use the server default"; a
         * non-numeric field or a bad regular expression throws, and readFile then skips the line.
         */
        public WebServicesPolllingEntry(String line) throws Exception {
            username = getPattern(line);
            password = getString(line);
            wsurl = getPattern(line);
            String s = getString(line);
            if (s.isEmpty()) {
                polling_interval = -1;
            } else {
                polling_interval = Integer.parseInt( s);
            }
        }
        
        /**
         * start is the index of the next unread character and moves past each field and its
         * delimiter; end is the exclusive end of the field just read.
         */
        private int start = 0;
        private int end;

        /**
         * Reads relative to the current cursor and returns '\0' past the end, so checks for a
         * two-character prefix need no bounds test.
         */
        private char charAt(CharSequence cs, int index) {
            index += start;
            if (index >= cs.length()) {
                return '\0';
            } else {
                return cs.charAt(index);
            }
        }

        /**
         * Entries are equal when their text forms match, so two lines with the same patterns,
         * password and interval count as duplicates.
         */
        @Override
        public boolean equals(Object obj) {
            if (super.equals(obj)) {
                return true;
            } else if (obj instanceof WebServicesPolllingEntry && toString().equals(obj.toString())) {
                return true;
            } else {
                return false;
            }
        }

        private Pattern getPattern(String line) {
            String s;
            if (line.length()>1 && charAt(line,0)=='r' && charAt(line,1)=='"') {
                // Skips only the r, leaving the quote for getString to recognise as a quoted
                // field.
                start++;
                s = getString(line);
            } else {
                s = "^"+getString(line)+"$";
            }
            return Pattern.compile(s);
        }

        /**
         * Skips leading spaces, then reads up to the closing quote for a quoted field or up to the
         * next space otherwise; an exhausted line gives "", which is how the optional interval
         * ends up empty.
         */
        private String getString(String line) {
            if (start >= line.length()) {
                return "";
            }
            char c = line.charAt(start);
            while ((c = line.charAt(start)) == ' ' && ++start < line.length()) {
            }
            if (c == '"') {
                start++;
                end = start;
                while (end < line.length()) {
                    c = line.charAt(end);
                    if (c == '"') {
                        break;
                    }
                    end++;
                }
            } else {
                end = start;
                while (end < line.length()) {
                    c = line.charAt(end);
                    if (c == ' ') {
                        break;
                    }
                    end++;
                }              
            }
            String s = line.substring(start, end);
            // Stepping past end also consumes the closing quote or the separating space.
            start = end + 1;
            return s;
        }

        /**
         * Derived from toString so that it agrees with equals, which List.contains relies on for
         * duplicate detection.
         */
        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        /**
         * The password must be an exact string match, while username and URL must fully match
         * their compiled patterns.
         */
        public boolean matches(String username, String password, String wsurl) {
            if (!this.password.equals(password)) {
                return false;
            }
            if (!this.username.matcher(username).matches()) {
                return false;
            }
            if (!this.wsurl.matcher(wsurl).matches()) {
                return false;
            }
            return true;
        }

        /**
         * Caches the text form; all fields it uses are final, so two threads building it at once
         * produce the same string.
         */
        private volatile String text;
        
        @Override
        public String toString() {
            String text = this.text;
            if (text==null) {
                StringBuilder sb=new StringBuilder();
                sb.append(username);
                sb.append(SEP_TEXT);
                sb.append(password);
                sb.append(SEP_TEXT);
                sb.append(wsurl);
                sb.append(SEP_TEXT);
                sb.append(polling_interval);
                this.text = text = sb.toString();
            }
            return text;
        }

    }  
    
    public final static File DEFAULT_WEB_SERVICES_CONFIGURATION_FILE = new File("webservicespolling.cfg");
    private final static String LOG_PREFIX_TEXT = "WebServicesPollingManager: ";
    private final static Logger serverLogger = JamaseisServer.getLogger();
    
    private final File file;
    private List<WebServicesPolllingEntry> entries;
    private final ServerOptionsManager options;
    private long lastmodified;
    
    /**
     * Builds a fresh manager, and so reads the file again, on every call.
     */
    public static WebServicesPollingManager getInstance(ServerOptionsManager options) {
        return new WebServicesPollingManager(options);
    }

    public static void main(String[] args) {
        JamaseisLog.configureLogger("serverLogConfig.xml");
        new ServerOptionsManager();
    }    

    private WebServicesPollingManager(ServerOptionsManager options) {
        this.options = options;
        this.file = DEFAULT_WEB_SERVICES_CONFIGURATION_FILE;
        entries = new ArrayList<>();
        readFile( file.lastModified());
    }    
  
    /**
     * Returns 0 when access is refused: for example, with no matching entry, or with an empty URL
     * whose password differs from a non-empty configured one.
     */
    public int getWebServicesPollingInterval(String username, String password, String wsurl) {
        int pollingInterval = 0;
        long lastmodified = file.lastModified();
        // File.lastModified gives 0 for a missing file, so a file that appears or is edited later
        // is picked up on the next call.
        if (this.lastmodified != lastmodified) {
            readFile(lastmodified);
        }
        if (wsurl.isEmpty()) {
            String pw = options.getWebServicesPollingPassword();
            // An empty configured password lets any caller get the default interval.
            if (pw.length()==0 || pw.equals(password)) {
                pollingInterval = options.getWebServicesPollingInterval();
            }
        } else { 
            for (WebServicesPolllingEntry entry : entries) {
                if (entry.matches(username, password, wsurl)) {
                    pollingInterval = entry.polling_interval;
                    if (pollingInterval<0) {
                        pollingInterval = options.getWebServicesPollingInterval();
                    } 
                    // Only the first matching entry counts, so more specific lines must come
                    // before broader ones.
                    break;
                }
            }
        }
        return pollingInterval;
    }

    /**
     * Records the timestamp before reading, so a failed read is not retried until the file changes
     * again, and clears old entries so a missing or unreadable file leaves none.
     */
    private void readFile(long lastmodified) {
        long linenumber = 0;
        this.lastmodified = lastmodified;
        entries.clear();
        try ( BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                linenumber++;
                // Lines beginning with # are comments; blank lines still parse, as empty patterns.
                if (line.startsWith("#")) {
                    continue;
                }
                WebServicesPolllingEntry entry;
                try {
                    entry = new WebServicesPolllingEntry(line);
                } catch (Exception ex) {
                    serverLogger.warn("{}invalid entry found on line {}",LOG_PREFIX_TEXT, linenumber);
                    continue;
                }
                // contains uses the toString-based equals, so an identical later line is logged
                // and dropped.
                if (!entries.contains(entry)) {
                    entries.add(entry);
                    // the password is left out of the log
                    serverLogger.info("{}added entry found on line {}: {}\t{}\t{}", LOG_PREFIX_TEXT, linenumber,
                            entry.username, entry.wsurl, entry.polling_interval);
                } else {
                    serverLogger.warn("{}duplicate entry found on line {}",LOG_PREFIX_TEXT, linenumber);                    
                }
            }
        } catch (FileNotFoundException ex) {
            serverLogger.info("{}Web services configuration file does not exist ({})", LOG_PREFIX_TEXT, file);
        } catch (IOException ex) {
            serverLogger.warn("{}Error reading web services configuration file ({}): {}",LOG_PREFIX_TEXT,file,ex.getMessage());
        }
    }
    
}

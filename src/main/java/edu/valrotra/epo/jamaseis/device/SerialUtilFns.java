package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.CancellableInputStream;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Logger;

public class SerialUtilFns implements TextConstants
{
	public static final char DELAY_CHARACTER = '\u00ff';
	
	@SuppressWarnings("hiding")
	private static final Logger logger = JamaseisLog.getLogger(SerialUtilFns.class);
	
	/**
	 * The first entry found anywhere in the remaining text wins, not the earliest position, so
	 * "\r\n" is matched before a lone "\r".
	 */
	private static final String[] SEPARATION_STRINGS = { "\r\n", "\r", "\n" };
	
    public static InputStreamReader createInputStreamReader(InputStream in, Charset cs) 
    {
        // Not wrapped again if it already is a CancellableInputStream.
        if (!(in instanceof CancellableInputStream)) {
            in = new CancellableInputStream(in, "");
        }
        return new InputStreamReader(in, cs);
    }
 
	public static String getLogLabel(ISerialProperties serialProps)
	{
	    return "(" + serialProps.getName() + ") ";
	}
	
	/**
	 * Locates the start of a start command in the specified string.
	 * A start command is the word "start" followed by a carriage return,
	 * or by a space, a digit and a carriage return.
	 *  
	 * @param s -- string to search
	 * @return index of the start of the start command;
	 * 	-1 if the start command was not found.
	 */
	public static int indexOfStartCommand(String s)
	{
		// Example: "xstart 5\r" gives 1, while "start\n", "starts\r" and null give -1.
		int fromIndex = 0;
		if (s != null) {
			while (fromIndex < s.length()) {
				int startIndex = s.indexOf("start", fromIndex);
				if (startIndex == -1)
					break;
				int index = startIndex + "start".length();
				if (index < s.length()) {
					char c = s.charAt(index);
					if (c == '\r')
						return startIndex;
					if (c == ' ') {
						// Ensures both index+1 and index+2 are in range before charAt.
						if (index+2 < s.length()) {
							// Check for " <digit>\r"
							if (s.charAt(index+2) == '\r' &&
								Character.isDigit(s.charAt(index+1))) {
									return startIndex;
							}
						}
					}
				}
				// Resumes after the rejected "start", so each occurrence is tested once.
				fromIndex = index;
			}
		}
		return -1;
	}

    /* Write the string to the output stream, interpreting the DELAY_CHARACTER.
     */
    public static boolean writeString(ISerialProperties serialProps, OutputStream out, String str)
    {
	    String label = getLogLabel(serialProps);
	    return writeString(label, out, str);
    }
 
	public static boolean writeString(String label, OutputStream out, String str)
	{
	    // Closing the writer also closes out.
	    try (Writer writer = new OutputStreamWriter(out, ASCII_CHARSET)) {
		    int beginIndex = 0;
		    for (;;) {
		    	// search for the delay character
		    	int delay = 0;
		    	// delay is 0 when a delay character ends the chunk, -1 when nothing does, and 10
		    	// ms after a line ending.
		    	int endIndex = str.indexOf(DELAY_CHARACTER, beginIndex); 
		    	if (endIndex == -1) {
		    		// no delay character found, search for end-of-line
		    		delay = -1;
		    		for (String sepStr : SEPARATION_STRINGS) {
		    			endIndex = str.indexOf(sepStr, beginIndex);
		    			if (endIndex != -1) {
		    				endIndex += sepStr.length();
		    				delay = 10;
		    				break;
		    			}
		    		}
		    		if (endIndex == -1)
		    			endIndex = str.length();
		    	}
		    	String s = str.substring(beginIndex, endIndex);
		    	logger.info("{}Send({},{})", label, UtilFns.escapeText(s), s.length());
		        writer.write(s);
			    writer.flush();
			    // Skips past the delay character to read its value. If the delay character is the
			    // last character, delay stays 0.
			    if (str.length() > endIndex)
			    {
			    	// the character after the delay character holds the delay
			    	if (delay == 0 && str.length() > ++endIndex)
			    		delay = str.charAt(endIndex++);
			    	if (delay >= 0) {
			    		logger.info(label + "Sleep({})", delay);
			    		Thread.sleep(delay);
			    	}
			    	else {
			    		logger.warn(label + "Invalid Sleep({})", delay);
			    	}
			    	if (str.length() <= endIndex)
			    		break;
			    	beginIndex = endIndex;
			    }
		    	else {
		    		break;
		    	}
		    }
	        // Interruption during a sleep returns false without logging.
	        return true;
	    }
	    catch (InterruptedException ex) {
	        Thread.currentThread().interrupt();
	    }
	    catch (IOException ex) {
	        logger.warn(label + "Unable to write string: {}", ex);
	    }
	    catch (Exception ex) {
	        logger.warn(label + "Unable to write string", ex);
	    }
	    return false;
	}
}

package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.StringBuilderReader;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.Logger;

/**
 * One integer value per text line.
 */
public class Translator_ASCII extends BufferedTranslator implements TextConstants {
	@SuppressWarnings("hiding")
	private static final Logger logger = JamaseisLog.getLogger(Translator_ASCII.class);
	
	private final StringBuilderReader reader;
	private final StringBuilder sb = new StringBuilder();
	
	public Translator_ASCII(InputStream in) {
		super(in);
		reader =
	    	new StringBuilderReader(SerialUtilFns.createInputStreamReader(in, ASCII_CHARSET));
	}

    @Override
    public void clear() {
    	// Discards the rest of the current, possibly partial, line so the next read starts on a
    	// line boundary.
    	super.clear();
    	try {
    		readLine();
    	}
    	catch (IOException ex) {
    		// ignore
    	}
    }
	
	@Override
	public void close() throws IOException {
		super.close();
		reader.close();
	}
	
	/**
	 * sb is shared across calls, so this is not thread safe.
	 */
	private boolean readLine() throws IOException {
		sb.setLength(0);
		return reader.readLine(sb) != null;
	}

    /* this method translates the ASCII text received from the serial port to decimal values.
     */
    @Override
    public float readValue() throws IOException {
        /* retrieve and translate one sample from a stream of
         * data that is sent from the ADC in ASCII text string format
         */
        if (readLine()) {
            logger.debug(sb);
            return translate(sb);
        }
        // End of input ends the translator and yields NaN.
        setEnd(true);
        return Float.NaN;
    }
    
    protected float translate(CharSequence line) {
        try {
            // An unparsable line gives NaN rather than ending the stream.
            return UtilFns.parseInt(line);
        }
        catch (NumberFormatException ex) {
            return Float.NaN;
        }
    }
}

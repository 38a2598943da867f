package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.IOException;
import java.io.InputStream;

public class Translator_ASCII_Multi extends AbstractTranslator {

	
    /**
     * -1 means the first line has not been skipped yet, and MAX_VALUE forces a new row to be read.
     * Otherwise it is the index of the next value to return.
     */
    private int currentChannelNum = -1;
	private final StringBuilder sb = new StringBuilder();	// not thread safe
	private float[] values;

    public Translator_ASCII_Multi(InputStream in, int numChannels) {
		super(in);
		values = new float[numChannels];
	}
    
    protected void clearValues() {
        for (int index = 0; index < values.length;)
            values[index++] = Float.NaN;
        currentChannelNum = 0;
        sb.setLength(0);
    }
    
    @Override
    public int getNumChannels() {
    	return values.length;
    }

    protected char readChar() throws IOException
	{
    	if (!isOpen())
    		return '\0';
		int i = getInputStream().read();
		if (i == -1) {
			setEnd(true);
			return '\0';
		}
		return (char)i;
	}

    @Override
	public float readValue() throws IOException
	{
		if (currentChannelNum < 0) {
			for (;;) {
				char c = readChar();
		        // EOF or close returns NaN for every channel until a new row read is attempted.
		        if (c == '\0') {				// EOF or closed
		            clearValues();
		            return values[currentChannelNum++];
		        }
		    	// Reading may start mid-line, so everything up to the first line end is dropped.
		    	if (c == '\n' || c == '\r') {	// skip the first (possibly partial) line
		            currentChannelNum = Integer.MAX_VALUE;
		    		break;
		        }
			}
		}
		// Values are separated by space, comma, CR or LF. Extra values are dropped and missing
		// ones stay NaN. Blank lines are skipped because the loop continues while no value has
		// been stored. With 4 channels, "12, 34\r\n" gives 12, 34, NaN, NaN.
		if (currentChannelNum >= values.length) {
			// Start a new array of data
            clearValues();
            char c;
            do {
            	c = readChar();
            	switch (c) {
            	case '\0':		// EOF or closed
    				clearValues();
    				return values[currentChannelNum++];
    			case '\r':		// cr or crlf
            	case '\n':
               	case ' ':		// separation
             	case ',':
                   	if (sb.length() > 0) {
                	   values[currentChannelNum++] = translate();
                   	}
                    break;
            	default:
                	// Parse out one data value (which ends at the next white space)
                    if (currentChannelNum < values.length)
                    	sb.append(c);
                    break;
            	}
        	} while (currentChannelNum == 0 || c != '\n' && c != '\r');

            // At the end of an array of data, reset the channel number
            currentChannelNum = 0;
		}
		return values[currentChannelNum++];
	}
    
    protected float translate()
	{
        try {
            return UtilFns.parseInt(sb);
        }
        catch (NumberFormatException ex) {
            return Float.NaN;
        }
        finally {
            // Cleared even when parsing fails, so a bad token does not join the next one.
            sb.setLength(0);
        }
	}
}

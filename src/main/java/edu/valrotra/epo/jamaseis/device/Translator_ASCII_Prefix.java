/*
 * Line translator that parses the integer following a fixed prefix and returns NaN for any line
 * without that prefix.
 */
package edu.valrotra.epo.jamaseis.device;

import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.io.InputStream;

public class Translator_ASCII_Prefix extends Translator_ASCII {
	
	private final String prefix;

	public Translator_ASCII_Prefix(InputStream in, String prefix) {
		super(in);
		this.prefix = prefix;
	}

	@Override
    protected float translate(CharSequence line) {
		// The line must be longer than the prefix, so a line holding only "sc " yields NaN instead
		// of an empty number.
		if (line.length() <= prefix.length())
			return Float.NaN;
		for (int index = 0; index < prefix.length(); index++) {
			if (line.charAt(index) != prefix.charAt(index))
				return Float.NaN;
		}
        try {
            // Parsing starts right after the prefix, and a malformed number yields NaN instead of
            // an exception.
            return UtilFns.parseInt(line, prefix.length(), line.length(), 10, true);
        }
        catch (NumberFormatException ex) {
            return Float.NaN;
        }
    }
}

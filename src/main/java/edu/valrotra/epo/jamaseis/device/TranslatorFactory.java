/*
 * Creates a translator over an input stream; one channel by default.
 */
package edu.valrotra.epo.jamaseis.device;

import java.io.InputStream;

public interface TranslatorFactory
{
	Translator getInstance(InputStream in, int numChannels);
	
	default int getNumChannels() {
		return 1;
	}
}

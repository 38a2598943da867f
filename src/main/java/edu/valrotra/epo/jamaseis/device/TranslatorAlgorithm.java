/*
 * Named translator choices, each delegating getInstance and getNumChannels to its own anonymous
 * factory, so any constant can be used wherever a TranslatorFactory is expected. Every constant
 * except ASCII_MULTI ignores the requested channel count.
 */
package edu.valrotra.epo.jamaseis.device;

import java.io.InputStream;

public enum TranslatorAlgorithm implements TranslatorFactory
{
	ASCII(new TranslatorFactory() {
		@Override
        public Translator getInstance(InputStream in, int numChannels) {
            return new Translator_ASCII(in);
        }
	}),
	ASCII_MULTI(new TranslatorFactory() {
		@Override
		public Translator getInstance(InputStream in, int numChannels) {
            // A channel count of 0 means using this factory's default of 4 channels.
            if (numChannels == 0)
                numChannels = getNumChannels();
            return new Translator_ASCII_Multi(in, numChannels);
		}
		
		@Override
		public int getNumChannels() {
			return 4;
		}
	}),
	DATAQ_ASCII(new TranslatorFactory() {
		@Override
		public Translator getInstance(InputStream in, int numChannels) {
            // Accepts only lines that start with "sc " and parses the integer after that prefix.
            return new Translator_ASCII_Prefix(in, "sc ");
		}
	}),
	DATAQ_BIN(new TranslatorFactory() {
		@Override
		public Translator getInstance(InputStream in, int numChannels) {
            return new Translator_dataq_bin(in);
		}
	}),
	DATAQ_BIN_12(new TranslatorFactory() {
		@Override
		public Translator getInstance(InputStream in, int numChannels) {
            // The three DATAQ_BIN_12 variants differ only in their last two arguments (20/false,
            // 20/true, 0/false); DATAQ_BIN_14 differs in every other argument.
            return new Translator_bin(in, 1, 0, 3, 1, 1, 4, 20, false);
		}
	}),
	DATAQ_BIN_12I(new TranslatorFactory() {
		@Override
		public Translator getInstance(InputStream in, int numChannels) {
            return new Translator_bin(in, 1, 0, 3, 1, 1, 4, 20, true);
		}
	}),
	DATAQ_BIN_12U(new TranslatorFactory() {
		@Override
		public Translator getInstance(InputStream in, int numChannels) {
            return new Translator_bin(in, 1, 0, 3, 1, 1, 4,  0, false);
		}
	}),
	DATAQ_BIN_14(new TranslatorFactory() {
		@Override
		public Translator getInstance(InputStream in, int numChannels) {
            return new Translator_bin(in, 3, 0, 2, 0, 0, 6, 18, false);
		}
	}),
	;

	private final TranslatorFactory translatorFactory;
	
	private TranslatorAlgorithm(TranslatorFactory translatorFactory) {
		this.translatorFactory = translatorFactory;
	}
	
	@Override
	public Translator getInstance(InputStream in, int numChannels) {
		return translatorFactory.getInstance(in, numChannels);
	}
	
	/**
	 * Reports the wrapped factory's count, which is 1 for every constant except ASCII_MULTI.
	 */
	@Override
	public int getNumChannels() {
		return translatorFactory.getNumChannels();
	}
}

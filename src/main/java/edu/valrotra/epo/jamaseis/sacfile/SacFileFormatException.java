/*
 * Reports SAC header or data that fails format checks; callers can catch it as an IOException.
 */
package edu.valrotra.epo.jamaseis.sacfile;

import java.io.IOException;

public final class SacFileFormatException extends IOException {

	private static final long serialVersionUID = 1L;

	public SacFileFormatException(String message) {
		super(message);
	}
}

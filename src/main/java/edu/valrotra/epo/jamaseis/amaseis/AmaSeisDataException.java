package edu.valrotra.epo.jamaseis.amaseis;

import java.io.IOException;

/**
 * The exception thrown for AmaSeis data.
 */
public class AmaSeisDataException extends IOException {

	/**
	 * Because it is an IOException, handlers for IOException also catch it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of the <code>AmaSeisDataException</code> class.
	 * 
	 * @param message
	 *            the error message.
	 */
	public AmaSeisDataException(String message) {
		super(message);
	}
}

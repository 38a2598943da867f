package edu.valrotra.epo.jamaseis.exceptions;

import edu.valrotra.epo.jamaseis.network.ResponseMessage;

/**
 * An exception generated if there is an Error in the implementation of the seismic data server protocol.
 *
 */
public final class SeismicProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here checks for null, so this may be null.
	 */
	private final ResponseMessage error;

	/**
	 * Creates and initializes a SeismicProtocolException.
	 * 
	 * @param s A message describing the exception
	 * @param error The response message describing the error
	 */
	public SeismicProtocolException(String s, ResponseMessage error) {
		super(s);
		this.error = error;
	}

	/**
	 * Returns the error code for this exception.
	 * 
	 * @return  The error code for this exception.
	 */
	public ResponseMessage getErrorCode() {
		return error;
	}

	@Override
	public String toString() {
		// Shows only the message, without the class name.
		return getLocalizedMessage();
	}
}

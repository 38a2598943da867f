/*
 * IOException subtype that carries only a message string and adds no behaviour.
 */
package edu.valrotra.epo.jamaseis.exceptions;

import java.io.IOException;

public class ProtocolException extends IOException {
	
	private static final long serialVersionUID = 1L;

	public ProtocolException(String s) {
        super(s);        
    }
}

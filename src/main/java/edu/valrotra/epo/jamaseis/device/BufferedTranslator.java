/*
 * Holds one fixed byte buffer, 8192 bytes by default or supplied by the caller. Subclasses fill it
 * from the stream with read and index it with get, and a read that returns zero or -1 marks the
 * end of the stream.
 */
package edu.valrotra.epo.jamaseis.device;

import java.io.IOException;
import java.io.InputStream;

public abstract class BufferedTranslator extends AbstractTranslator {

	public static final int DEFAULT_BUFFER_SIZE = 8192;
	private final byte[] buffer;
	
	public BufferedTranslator( InputStream in ) {
		this( in, new byte[ DEFAULT_BUFFER_SIZE ] );
	}

	public BufferedTranslator( InputStream in, byte[] buffer ) {
		super( in );
		this.buffer = buffer;
	}
	
	protected byte get( int index ) {
		return buffer[ index ];
	}

	protected int length() {
		return buffer.length;
	}

	protected int read( int off, int len ) throws IOException {
		// A zero-length request returns early, because the stream would answer 0 and the check
		// below would wrongly mark the end.
		if( len == 0 ) {
			return 0;
		}
		
		int n = getInputStream().read( buffer, off, len );
        if( n <= 0 ) {
        	setEnd( true );
        }

        return n;
	}
}

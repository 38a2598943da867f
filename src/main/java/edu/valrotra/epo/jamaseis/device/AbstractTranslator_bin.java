package edu.valrotra.epo.jamaseis.device;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractTranslator_bin extends BufferedTranslator {

	// the buffer index of the next byte to read
    protected int pos;
    
    // the number of bytes read into the cache with the most recent fill
    protected int count;
    
	public AbstractTranslator_bin( InputStream in ) {
		super( in );
	}

	protected void fill() throws IOException {
		if( !isOpen() ) {
			return;
		}
		
        // A fill always starts at index 0; count stays 0 when the read returns nothing, so read()
        // then reports -1.
        pos = 0;
        count = pos;
        
        // Read in the data to fill the buffer.
        int n = read( pos, length() - pos );
        if( n > 0 ) {
            count = n + pos;
        }
	}

	protected int read() throws IOException {
		if( !isOpen() ) {
			return -1;
		}
		
		if( pos >= count ) {
	        fill();
	        if( pos >= count ) {
			    return -1;
	        }
	    }
	    // Masking gives 0 to 255, keeping -1 free to mean end of data.
	    return get( pos++ ) & 0xFF;
	}
}

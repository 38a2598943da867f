package edu.valrotra.epo.jamaseis.common;

import java.io.ByteArrayOutputStream;

/**
 * JamaseisByteArrayOutputStream provides access method to allow access to the byte buffer.
 *
 */
public class JamaseisByteArrayOutputStream extends ByteArrayOutputStream
{
    /**
     * @return the buffer from the ByteArrayOutputStream.
     */
    public byte[] getBuffer()
    {
        // Returns the live internal array, not a copy. Only the first size() bytes are valid, and
        // growth may swap in a new array.
        return buf;
    }
}

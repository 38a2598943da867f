/*
 * Writes typed values as Base64 text, mirroring EncodedTextProtocolInput. Numbers are put
 * big-endian into an 8-byte buffer and encoded without padding, so a 4-byte int becomes 6
 * characters. Booleans are one raw 't' or 'f'. Byte arrays and strings are a length int followed
 * by the encoded bytes. Output goes through a buffer and reaches the stream only on flush, check
 * or close.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.common.Base64;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class EncodedTextProtocolOutput implements ProtocolConst, ProtocolOutput {

    public static final Charset DEFAULT_CHARSET = HttpConst.CHARSET_ENCODED;

    private final Charset charset;

    private final Base64.Encoder encoder;

    private final OutputStream out;

    private final ByteBuffer srcByteBuffer;

    public EncodedTextProtocolOutput(OutputStream out) {
        this(out, DEFAULT_CHARSET);
    }

    private EncodedTextProtocolOutput(OutputStream out, Charset charset) {
        if(!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out);
        }
        this.out = out;
        this.charset = charset;
        encoder = Base64.getEncoder().withoutPadding();
        // Eight bytes holds the widest value written here, a long or a double.
        srcByteBuffer = ByteBuffer.wrap(new byte[8]);
    }

    @Override
    public void check() throws ConnectionClosedException {
        try {
            out.flush();
        } catch(IOException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    protected int encode(byte[] src, int end) throws IOException {
        return encoder.encode(src, 0, end, out);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void writeBoolean(final boolean value) throws IOException {
        out.write(value ? 't' : 'f');
    }

    @Override
    public void writeByte(byte value) throws IOException {
        srcByteBuffer.put(value);
        writeByteBuffer();
    }

    /**
     * The position after a put gives the number of bytes to encode, for example 2 after putShort.
     * The finally clear resets it even when encoding fails, so the next value does not follow a
     * stale one.
     */
    protected void writeByteBuffer() throws IOException {
        try {
            encode(srcByteBuffer.array(), srcByteBuffer.position());
        } finally {
            srcByteBuffer.clear();
        }
    }

    @Override
    public int writeBytes(byte[] values, int length) throws IOException {
        writeInt(length);
        return encode(values, length);
    }

    @Override
    public void writeDouble(double value) throws IOException {
        srcByteBuffer.putDouble(value);
        writeByteBuffer();
    }

    @Override
    public void writeFloat(float value) throws IOException {
        srcByteBuffer.putFloat(value);
        writeByteBuffer();
    }

    @Override
    public void writeInt(int value) throws IOException {
        srcByteBuffer.putInt(value);
        writeByteBuffer();
    }

    @Override
    public void writeLong(long value) throws IOException {
        srcByteBuffer.putLong(value);
        writeByteBuffer();
    }

    @Override
    public void writeShort(short value) throws IOException {
        srcByteBuffer.putShort(value);
        writeByteBuffer();
    }

    @Override
    public void writeString(String value) throws IOException {
        // Bytes come from the charset, US-ASCII by default, and are sent through writeBytes with
        // their length.
        final byte[] values = value.getBytes(charset);
        writeBytes(values, values.length);
    }

}

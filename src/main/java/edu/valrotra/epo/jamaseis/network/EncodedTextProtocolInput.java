/*
 * Reads values in the form written by EncodedTextProtocolOutput. Each number is Base64-decoded
 * from the stream into an 8-byte buffer and read big-endian, which is the default for
 * ByteBuffer.wrap. A boolean is a single raw character. Byte arrays and strings are an encoded int
 * length followed by that many decoded bytes. The stream is wrapped in a BufferedInputStream
 * unless it already is one.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.common.Base64;
import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class EncodedTextProtocolInput implements ProtocolConst, ProtocolInput {

    public static final Charset DEFAULT_CHARSET = HttpConst.CHARSET_ENCODED;

    private static final byte[] empty = new byte[0];

    private final Charset charset;

    private final Base64.Decoder decoder;

    private final ByteBuffer dstByteBuffer;

    private final InputStream in;

    public EncodedTextProtocolInput(InputStream in) {
        this(in, DEFAULT_CHARSET);
    }

    private EncodedTextProtocolInput(InputStream in, Charset charset) {
        if(!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        this.in = in;
        this.charset = charset;
        decoder = Base64.getDecoder();
        // Eight bytes holds the widest value read here, a long or a double.
        dstByteBuffer = ByteBuffer.wrap(new byte[8]);
    }

    @Override
    public void check() throws ConnectionClosedException {
        try {
            if(in.read(empty) == -1) {
                throw new ConnectionClosedException("EOF detected");
            }
        } catch(IOException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    /**
     * clear resets the position to 0, so the get that follows reads from the start of the bytes
     * just decoded. readInt, for example, decodes 4 bytes and then calls getInt.
     */
    private void readAndDecode(int len) throws IOException {
        dstByteBuffer.clear();
        decoder.decode(in, dstByteBuffer.array(), 0, len);
    }

    @Override
    public boolean readBoolean() throws IOException {
        // Booleans bypass Base64: one raw character, as written by writeBoolean, is interpreted by
        // TextProtocolInput.getBoolean.
        final int rawb = in.read();
        if(rawb<0) {
            throw new EOFException();
        }
        return TextProtocolInput.getBoolean((char)rawb);
    }

    @Override
    public byte readByte() throws ConnectionClosedException, IOException {
        readAndDecode(1);
        return dstByteBuffer.get();
    }

    /**
     * The length prefix is itself an encoded int. A negative length is rejected, and decoding
     * fewer bytes than announced (for example 6 of 10) means the stream ended, so an EOFException
     * is thrown.
     */
    private byte[] readBytes() throws ConnectionClosedException, IOException {
        final int numBytes = readInt();
        if(numBytes<0) {
            throw new IOException("Invalid number of bytes: " + numBytes);
        }
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        decoder.decode(in, outputStream, numBytes);
        if(outputStream.size() < numBytes) {
            throw new EOFException();
        }
        return outputStream.toByteArray();
    }

    @Override
    public int readBytes(ByteArrayOutputStream outputStream) throws ConnectionClosedException, IOException {
        final int numBytes = readInt();
        if(numBytes<0) {
            throw new IOException("Invalid number of bytes: " + numBytes);
        }
        return decoder.decode(in, outputStream, numBytes);
    }

    @Override
    public double readDouble() throws ConnectionClosedException, IOException {
        readAndDecode(8);
        return dstByteBuffer.getDouble();
    }

    @Override
    public float readFloat() throws ConnectionClosedException, IOException {
        readAndDecode(4);
        return dstByteBuffer.getFloat();
    }

    @Override
    public int readInt() throws ConnectionClosedException, IOException {
        readAndDecode(4);
        return dstByteBuffer.getInt();
    }

    @Override
    public long readLong() throws ConnectionClosedException, IOException {
        readAndDecode(8);
        return dstByteBuffer.getLong();
    }

    @Override
    public byte[] readSamples() throws ConnectionClosedException, IOException {
        return readBytes();
    }

    @Override
    public short readShort() throws ConnectionClosedException, IOException {
        readAndDecode(2);
        return dstByteBuffer.getShort();
    }

    @Override
    public String readString() throws ConnectionClosedException, IOException {
        // With the default constructor the bytes are decoded as US-ASCII.
        return new String(readBytes(), charset);
    }

}

/*
 * Decorates another ProtocolInput by turning an EOFException from any read into a
 * ConnectionClosedException. When the options enable network logging, it also logs each value read
 * or failed. A raw InputStream is first adapted through NetworkInputStream. IOExceptions other
 * than EOFException pass through unchanged. Every typed read follows the same try, log and rethrow
 * shape, and check and close are forwarded to the wrapped input.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.Options;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.Logger;

public final class NetworkInput implements ProtocolInput {

    /** The logger */
    private static final Logger logger = JamaseisLog.getLogger(NetworkInput.class);

    private final ProtocolInput in;

    private final Options options;

    /**
     * Adapts the raw stream through NetworkInputStream, then decorates it exactly like the other
     * constructor.
     */
    public NetworkInput(InputStream in, Options options) {
        this(new NetworkInputStream(in), options);
    }

    public NetworkInput(ProtocolInput in, Options options) {
        this.in = in;
        this.options = options;
    }

    @Override
    public void check() throws ConnectionClosedException {
        in.check();
    }

    @Override
    public void close() throws IOException {
        // The log line is written before closing, so it appears even if close throws.
        if(this.options.isLogNetwork()) {
            logger.debug("Closing the stream");
        }
        in.close();
    }

    @Override
    public boolean readBoolean() throws ConnectionClosedException, IOException {
        // Only the wrapped read sits in the try, so the debug log runs only after a value was
        // actually obtained.
        try {
            boolean temp = in.readBoolean();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in boolean with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a boolean ");
            }
            // The original EOFException is kept as the cause, so its stack trace survives the
            // translation.
            throw new ConnectionClosedException("Connection unexpectedly closed while reading a boolean", ex);
        }
    }

    @Override
    public byte readByte() throws ConnectionClosedException, IOException {
        try {
            byte temp = in.readByte();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in byte with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a byte");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading a byte", ex);
        }
    }

    @Override
    public double readDouble() throws ConnectionClosedException, IOException {
        try {
            double temp = in.readDouble();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in double with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a double");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading a double", ex);
        }
    }

    @Override
    public float readFloat() throws ConnectionClosedException, IOException {
        try {
            float temp = in.readFloat();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in float with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a float");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading a float", ex);
        }
    }

    @Override
    public int readInt() throws ConnectionClosedException, IOException {
        try {
            // readInt is the same call that length-prefixed readers use, so an EOF while reading a
            // length also becomes a ConnectionClosedException here.
            int temp = in.readInt();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in int with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in an int");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading an int", ex);
        }
    }

    @Override
    public long readLong() throws ConnectionClosedException, IOException {
        try {
            long temp = in.readLong();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in long with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a long");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading a long", ex);
        }
    }

    /**
     * The success log sits after the try because it needs the array's length. For example, a
     * 400-byte block logs "Read in 400 bytes worth of samples".
     */
    @Override
    public byte[] readSamples() throws ConnectionClosedException, IOException {
        byte[] byteArray;
        try {
            byteArray = in.readSamples();
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a set of samples");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading samples", ex);
        }
        if(this.options.isLogNetwork()) {
            logger.debug("Read in {} bytes worth of samples", byteArray.length);
        }
        return byteArray;
    }

    @Override
    public short readShort() throws ConnectionClosedException, IOException {
        try {
            short temp = in.readShort();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in short with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a short");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading a short", ex);
        }
    }

    @Override
    public String readString() throws ConnectionClosedException, IOException {
        try {
            // Logging a String writes its whole value at debug level, which can be long for large
            // messages.
            String temp = in.readString();
            if(this.options.isLogNetwork()) {
                logger.debug("Read in String with value of: {}", temp);
            }
            return temp;
        } catch(EOFException ex) {
            if(this.options.isLogNetwork()) {
                logger.debug("Failed to read in a String");
            }
            throw new ConnectionClosedException("Connection unexpectedly closed while reading a String", ex);
        }
    }

}

package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

import java.io.Closeable;
import java.io.IOException;

/**
 * A NetworkConnection establishes a connection to a server and manages protocol inputs and outputs.
 * It does not handle protocol logic (for requesting data, etc.) but acts as a general purpose network connection utility.
 * 
 * You generally should not implement this interface directly but extend {@link AbstractNetworkConnection} if you need to make 
 * a custom network connection.
 */
public interface NetworkConnection extends Closeable {

    /**
     * check that this connection is valid
     * @throws ConnectionClosedException if the connection was closed
     */
    public void check() throws ConnectionClosedException;

    /**
     * connect
     * 
     * @throws IOException error connecting
     */
    public void connect() throws IOException;

    /**
     * Associates a created protocol input with this connection. The object must be already connected
     * 
     * @return the protocol input
     * @throws IOException error creating the protocol input
     */
    public ProtocolInput createProtocolInput() throws IOException;

    /**
     * Associates a created protocol output with this connection. The object must be already connected
     * 
     * @return the protocol output
     * @throws IOException error creating the protocol output
     */
    public ProtocolOutput createProtocolOutput() throws IOException;

    /**
     * gets the associated protocol input
     * 
     * @return the protocol input or null
     */
    public ProtocolInput getProtocolInput();

    /**
     * gets the associated protocol output
     * 
     * @return the output or null
     */
    public ProtocolOutput getProtocolOutput();

}

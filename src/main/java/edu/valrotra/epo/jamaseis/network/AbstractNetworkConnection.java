/*
 * Holds the protocol input and output of a connection. Subclasses install them through the
 * setters, which return their argument so a create method can assign and return in one step. check
 * asks the output first and then the input, skipping whichever is unset.
 */
package edu.valrotra.epo.jamaseis.network;

import edu.valrotra.epo.jamaseis.exceptions.ConnectionClosedException;

public abstract class AbstractNetworkConnection implements NetworkConnection {

    private ProtocolInput in;

    private ProtocolOutput out;

    public AbstractNetworkConnection() {
    }

    @Override
    public void check() throws ConnectionClosedException {
        if(out != null) {
            out.check();
        }
        if(in != null) {
            in.check();
        }
    }

    @Override
    public ProtocolInput getProtocolInput() {
        return in;
    }

    @Override
    public ProtocolOutput getProtocolOutput() {
        return out;
    }

    protected ProtocolInput setProtocolInput(ProtocolInput in) {
        this.in = in;
        return in;
    }

    protected ProtocolOutput setProtocolOutput(ProtocolOutput out) {
        this.out = out;
        return out;
    }

}

/*
 * Exposes a data message's bit width, sample spacing, sample count, first and last time stamps,
 * and raw bytes.
 */
package edu.valrotra.epo.jamaseis.datamanager;

public interface IDataMessage {

    public byte getBitWidth();

    public double getDelta();

    public long getFirstTimeStamp();

    public long getLastTimeStamp();

    public byte[] getMessageDataArray();

    public int getNumSamples();

}

/*
 * Turns each value into one text line ending in a newline and sends all output through the single
 * abstract write(String) that subclasses supply. Numbers go through the protected toString
 * overloads, which subclasses may override to change formatting, and then through writeLine.
 * Booleans become "t" or "f", and strings are written as given.
 */
package edu.valrotra.epo.jamaseis.network;

import java.io.IOException;

/**
 * Implementation of ProtocolOutput for sending human-readable text.
 */
public abstract class TextProtocolOutput implements ProtocolConst, ProtocolOutput {

    protected String toString(byte value) { return Byte.toString(value);
    }

    protected String toString(double value) { return Double.toString(value); }

    protected String toString(float value) { return Float.toString(value); }

    protected String toString(int value) { return Integer.toString(value); }

    protected String toString(long value) { return Long.toString(value); }

    protected String toString(short value) { return Short.toString(value); }

    protected abstract void write(String value) throws IOException;

    @Override
    public void writeBoolean(boolean value) throws IOException { write(value ? "t\n" : "f\n"); }

    @Override
    public void writeByte(byte value) throws IOException { writeLine(toString(value)); }

    @Override
    public void writeDouble(double value) throws IOException { writeLine(toString(value)); }

    @Override
    public void writeFloat(float value) throws IOException { writeLine(toString(value)); }

    @Override
    public void writeInt(int value) throws IOException { writeLine(toString(value)); }

    /**
     * Every value is framed by two write calls, first the text and then a newline, so a receiver
     * reading line by line gets one value per line.
     */
    protected void writeLine(String value) throws IOException {
        write(value);
        write("\n");
    }

    @Override
    public void writeLong(long value) throws IOException { writeLine(toString(value)); }

    @Override
    public void writeShort(short value) throws IOException { writeLine(toString(value)); }

    /**
     * Strings skip toString and are written exactly as passed.
     */
    @Override
    public void writeString(String value) throws IOException { writeLine(value); }

}

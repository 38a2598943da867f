/*
 * Keeps up to 64 flags in one long, addressed by bit number 0 to 63 or by a mask.
 */
package edu.valrotra.epo.jamaseis.common;

public class BitFlags {
    private static long getBitMask(int bitNumber) {
        long result = 0L;
        // A bit number outside 0..63 gives a mask of 0, so setBit does nothing and isBitSet
        // returns true, since any value ANDed with 0 equals 0.
        if (bitNumber >= 0 && bitNumber < Long.SIZE) {
            result = (1L << bitNumber);
        }
        return result;
    }
    private static boolean isBitMask(long thisValue, long bitMask) {
        // Every bit of the mask must be set: value 0b101 with mask 0b011 gives 0b001, which is not
        // the mask, so the result is false.
        return (thisValue & bitMask) == bitMask;
    }
    private static boolean isBitSet(long thisValue, int bitNumber) {
        long bitMask = getBitMask(bitNumber);
        return isBitMask(thisValue, bitMask);
    }

    /**
     * the bit flags
     */
    private long value;

    public void clear() {
        setValue(0L);
    }

    public long getValue() {
        return this.value;
    }

    public boolean isBitMask(long bitMask) {
        return isBitMask(value, bitMask);
    }

    public boolean isBitSet(int bitNumber) {
        return isBitSet(value, bitNumber);
    }

    public void setBit(int bitNumber) {
        long bitMask = getBitMask(bitNumber);
        setBitMask(bitMask);
    }

    private void setBitMask(long bitMask) {
        this.value = (value | bitMask);
    }

    public void setValue(long value) {
        this.value = value;
    }
}

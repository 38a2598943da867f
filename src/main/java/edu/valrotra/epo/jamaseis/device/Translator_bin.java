/*
 * Turns a byte stream into signed integer samples, two bytes per sample, using bit masks, shifts
 * and an optional bit flip set in the constructor. readValue first skips bytes until one qualifies
 * as the low byte, then does the same for the high byte. It then merges the two bytes and
 * sign-extends the result. It relies on the inherited isOpen and read, and returns NaN instead of
 * a sample when the source is closed or ends part way through a packet.
 */
package edu.valrotra.epo.jamaseis.device;

import java.io.IOException;
import java.io.InputStream;

public class Translator_bin extends AbstractTranslator_bin {

    /**
     * A byte is accepted as the low byte only when (byte & lbTestMask) == lbTestValue, and the hb
     * pair below works the same way for the high byte; a mask of zero accepts any byte.
     */
    private final int lbTestMask;
    private final int lbTestValue;
    private final int lbShift;
    private final int hbTestMask;
    private final int hbTestValue;
    private final int hbShift;
    /**
     * Count of high bits pushed out and shifted back arithmetically to sign-extend the merged
     * value; zero leaves it unsigned.
     */
    private final int signShift;
    private final boolean invert;

    public Translator_bin(InputStream in, int lbTestMask, int lbTestValue, int lbShift, int hbTestMask, int hbTestValue, int hbShift, int signShift, boolean invert) {
        super(in);
        this.lbTestMask = lbTestMask;
        this.lbTestValue = lbTestValue;
        this.lbShift = lbShift;
        this.hbTestMask = hbTestMask;
        this.hbTestValue = hbTestValue;
        this.hbShift = hbShift;
        this.signShift = signShift;
        this.invert = invert;
    }
    
    @Override
    public float readValue() throws IOException {
        
        int lb;

        if (!this.isOpen()) {
            return Float.NaN;
        }

        // Get the next data point packet
        while (true) {
            if (!this.isOpen()) {
                return Float.NaN;
            }

            // A negative read result means the stream has ended, so the partial packet is dropped
            // and NaN is returned.
            if ((lb = this.read()) < 0) {
                return Float.NaN;
            }

            if (this.lbTestMask == 0) {
                break;
            }
            // The marker bits are cleared so they don't enter the sample: with mask 0x01 and value
            // 0, byte 0x35 is skipped, 0x34 is accepted, and lbShift 1 then gives 0x1A.
            if ((lb & this.lbTestMask) == this.lbTestValue) {
                int notMask = ~this.lbTestMask;
                lb = lb & notMask;
                break;
            }
        }

        // Translate lb
        if (this.lbShift > 0) {
            lb >>>= this.lbShift;
        }

        // Get the trailing byte of this packet
        int hb;
        while (true) {
            if (!this.isOpen()) {
                return Float.NaN;
            }

            if ((hb = this.read()) < 0) {
                return Float.NaN;
            }

            if (this.hbTestMask == 0) {
                break;
            }
            if ((hb & this.hbTestMask) == this.hbTestValue) {
                int notMask = ~this.hbTestMask;
                hb = hb & notMask;
                break;
            }
        }

        // Flip the top bit of hb
        if (this.invert) {
            // The flip happens after the marker bits are cleared and before the shift, so the
            // flipped bit lands at bit 7 + hbShift of the merged value.
            hb ^= 0x80;
        }

        // Shift hb into position
        if (this.hbShift > 0) {
            hb <<= this.hbShift;
        }

        // Combine the low byte and high byte.
        int value = hb | lb;

        // For example, with signShift 18, 0x2000 shifted left becomes 0x80000000, and the
        // arithmetic shift right turns it into 0xFFFFE000, which is -8192.
        if (this.signShift != 0) {
            value <<= this.signShift;
            value >>= this.signShift;
        }

        return (float) value;
    }
}

/*
 * Decodes a stream of two-byte packets into signed 14-bit samples. A leading byte has bit 0 clear
 * and a trailing byte has bit 0 set. Each byte carries seven data bits, and the sample's sign
 * comes from the flipped top bit of the trailing byte.
 */
package edu.valrotra.epo.jamaseis.device;

import java.io.IOException;
import java.io.InputStream;

public class Translator_dataq_bin extends AbstractTranslator_bin {

    private static int SHIFT = 18;

    public Translator_dataq_bin(InputStream in) {
        super(in);
    }
    
    @Override
    public float readValue() throws IOException {
        
        if (!isOpen()) {
            return Float.NaN;
        }

        int lb = 0;
        
        // Get the next data point packet
        do {
            if (!isOpen()) {
                return Float.NaN;
            }

            if ((lb = read()) < 0) {
                return Float.NaN;
            }
        } while ((lb & 1) != 0);

        // Get the trailing byte of this packet
        int hb;
        while (true) {
            if (!this.isOpen()) {
                return Float.NaN;
            }

            if ((hb = read()) < 0) {
                return Float.NaN;
            }
            // The low seven bits come from lb >> 1, and bits 1 to 7 of hb move to bits 7 to 13,
            // with bit 13 flipped. For example, lb 0x02 and hb 0x81 give 1, while lb 0x00 and hb
            // 0x01 give 0x2000, which sign-extends through SHIFT 18 to -8192.
            if ((hb & 1) != 0) {
                lb = lb >> 1;
                hb = hb & 0xfe;
                hb = hb ^ 0x80;
                hb = hb << 6;

                int value = hb | lb;
                value = value << SHIFT;
                value = value >> SHIFT;
                return (float) value;
            }
            // A second byte with bit 0 clear is taken as a new leading byte, which resynchronises
            // on the packet boundary.
            lb = hb;
        }
    }
}

// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A blockette of a data record.
 */
public abstract class Blockette
{
   /**
    * @return the size of this blockette in bytes
    */
   abstract int getSize();

   /**
    * Writes this blockette (big-endian): its type, the offset of the next blockette and its
    * fields.
    * @param out the output
    * @param nextOffset the offset of the next blockette in the record, 0 for the last one
    * @throws IOException if an I/O error occurs
    */
   abstract void write(DataOutput out, int nextOffset) throws IOException;
}

// Stand-in replacement for the seisFile library's miniSEED classes (not available from a registry): only the members this project calls.
package com.fendalia.slinkutil.seisFile.mseed;

/**
 * A SEED record; miniSEED holds only data records ({@link DataRecord}).
 */
public abstract class SeedRecord
{
}

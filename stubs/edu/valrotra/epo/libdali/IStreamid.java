// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

/**
 * A DataLink stream id, e.g. "NET_STA_LOC_CHAN/MSEED".
 */
public interface IStreamid
{
   /**
    * @return the stream id as sent in a WRITE command
    */
   public String getStreamid();
}

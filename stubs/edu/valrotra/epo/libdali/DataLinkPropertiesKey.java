// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

/**
 * Keys of the DataLink client settings.
 */
public enum DataLinkPropertiesKey
{
   /** Server address, "host[:port]" (port 16000 when not given). */
   ADDRESS,
   /** Connect and read timeout in milliseconds (0 for none). */
   IOTIMEOUT
}

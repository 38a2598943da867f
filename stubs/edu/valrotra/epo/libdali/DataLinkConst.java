// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

/**
 * DataLink constants.
 */
public interface DataLinkConst
{
   /** The usual DataLink port of a ring server. */
   public static final int DEFAULT_PORT = 16000;
}

// Stand-in replacement for the edu.valrotra.epo.libdali DataLink client (not available from a registry): only the members this project calls.
package edu.valrotra.epo.libdali;

import java.util.logging.Level;

/**
 * Receives the log messages of the DataLink client.
 */
public interface IDataLinkLogger
{
   public void log(Level level, String msg);

   public void log(Level level, String msg, Throwable thrown);
}

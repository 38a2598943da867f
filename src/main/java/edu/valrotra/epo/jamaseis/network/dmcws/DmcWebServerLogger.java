/*
 * Exposes one shared log4j logger, named after the dmcws package, for other classes to use.
 */
package edu.valrotra.epo.jamaseis.network.dmcws;

import edu.valrotra.epo.jamaseis.logging.JamaseisLog;

import org.apache.logging.log4j.Logger;

public class DmcWebServerLogger
{
	public static Logger logger = JamaseisLog.getLogger("edu.valrotra.epo.jamaseis.network.dmcws");
}

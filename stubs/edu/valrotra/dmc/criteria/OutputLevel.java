// Stand-in replacement for the FDSN web-service client edu.valrotra.dmc (not available from a registry): only the members this project calls.
package edu.valrotra.dmc.criteria;

/**
 * The level of detail asked of an FDSN station web service (its {@code level} parameter).
 */
public enum OutputLevel
{
   NETWORK, STATION, CHANNEL
}

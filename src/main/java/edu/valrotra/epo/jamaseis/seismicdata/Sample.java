package edu.valrotra.epo.jamaseis.seismicdata;

/**
 * A sample value, as CompressSamples packs it.
 */
public interface Sample
{
   long getValue();
}

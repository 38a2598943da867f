/*
 * Holds one sample value with its time. toString reads the time as milliseconds since the epoch,
 * builds a Date from it, and prints that in the default time zone, followed by a colon and the
 * sample.
 */
package edu.valrotra.epo.jamaseis.seismicdata;

import java.util.Date;

public final class DataPoint
{
  //----------------------------------------------------------------------------
  // Constructors
  public DataPoint ( long time, float sample ) {
    this.time     = time;
    this.sample    = sample;
  }

  //----------------------------------------------------------------------------
  // Member Data
  private long  time;
  private float sample;

  //----------------------------------------------------------------------------
  // Accessors
  public float getSample () {
    return sample;
  }

  public long getTime () {
    return time;
  }

  //----------------------------------------------------------------------------
  // Overrides
  @Override
  public String toString () {
    return new Date(time).toString() + ":" +  sample;
  }
}

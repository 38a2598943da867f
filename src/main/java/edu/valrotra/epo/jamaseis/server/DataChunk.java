/*
 * Wraps one compressed data message. It answers time and sample-count queries straight from the
 * message and decodes it into a Segment only when the segment is first requested.
 */
package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.datamanager.DataConverter;
import edu.valrotra.epo.jamaseis.datamanager.IDataMessage;
import edu.valrotra.epo.jamaseis.datamanager.Segment;

public final class DataChunk
{

  //----------------------------------------------------------------------------
  // Constructors
  public DataChunk ( IDataMessage comMessage ) {
    compressedMessage   = comMessage;
    decompressedSegment = null;
  }

  //----------------------------------------------------------------------------
  // Member Data
  private IDataMessage compressedMessage;
  private Segment      decompressedSegment;

  //----------------------------------------------------------------------------
  // Implementation
  public long getFirstTimeStamp () {
    return compressedMessage.getFirstTimeStamp();
  }

  public long getLastTimeStamp () {
    return compressedMessage.getLastTimeStamp();
  }

  public int getNumSamples () {
    return compressedMessage.getNumSamples();
  }

  public Segment getSegment () {
    // The decoded segment is cached, so later calls return the same Segment without calling
    // DataConverter.makeSegment again.
    if ( decompressedSegment != null ) {
      return decompressedSegment;
    }
    decompressedSegment = DataConverter.makeSegment( compressedMessage );
    return decompressedSegment;
  }
}

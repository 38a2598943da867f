package edu.valrotra.epo.jamaseis.server;

import edu.valrotra.epo.jamaseis.common.BitFlags;

import java.util.Collections;
import java.util.List;

/**
 * This class is used to indicate that no streams are available.
 */
public class StreamManagerEmpty implements StreamManager
{
  /** The server options */
  private final ServerOptionsManager serverOptions;

  /**
   * Construct a stream manager that does nothing.
   *
   * @param serverOptions Server options
   */
  public StreamManagerEmpty(final ServerOptionsManager serverOptions)
  {
    this.serverOptions = serverOptions;
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#getServerOptions()
   */
  @Override
  public ServerOptionsManager getServerOptions()
  {
    return serverOptions;
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#getStream(java.lang.String, long)
   */
  @Override
  public Stream getStream(String stationID, long startTime)
  {
    // No stream exists for any station ID, so callers always get null here and must handle it.
    return null;
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#getStreams()
   */
  @Override
  public List<Stream> getStreams()
  {
    return Collections.emptyList();
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#getStreams(edu.valrotra.epo.jamaseis.common.BitFlags, java.util.List)
   */
  @Override
  public List<Stream> getStreams(BitFlags streamTypeBitFlags,
                                 List<Stream> streamList)
  {
    // A supplied list is returned unchanged with nothing added. A null list becomes the immutable
    // empty list, so callers cannot add to the result.
    if (streamList == null)
    {
      streamList = Collections.emptyList();
    }
    return streamList;
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#init()
   */
  @Override
  public String init()
  {
    // The result is never null, so init always reports this text as an error.
    return "No stream managers available";
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#start()
   */
  @Override
  public void start()
  {
  }

  /* (non-Javadoc)
   * @see edu.valrotra.epo.jamaseis.server.StreamManager#stop()
   */
  @Override
  public void stop()
  {
  }
}

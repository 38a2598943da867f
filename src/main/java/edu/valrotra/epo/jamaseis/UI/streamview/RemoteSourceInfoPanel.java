package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.RemoteDataSource;

/**
 * This class displays the information that comes from the remote data source.
 * 
 */
public final class RemoteSourceInfoPanel extends SourceInfoPanel
{
  private static final long serialVersionUID = 1L;

  public RemoteSourceInfoPanel(final DataSource dataSource)
  {
    super(dataSource);

    // Only a RemoteDataSource is accepted. This check runs after super has already received the
    // argument.
    if (!(dataSource instanceof RemoteDataSource))
      throw new IllegalArgumentException("Expected a remote data source.");

    setDataSource(dataSource);
  }

}

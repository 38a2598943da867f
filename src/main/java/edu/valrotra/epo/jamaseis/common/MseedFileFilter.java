package edu.valrotra.epo.jamaseis.common;

import com.fendalia.slinkutil.mseed.MiniSeedConstants;

import java.io.File;
import java.io.FileFilter;

/**
 * Miniseed mseed file filter.
 */
public class MseedFileFilter extends BasicFileFilter implements MiniSeedConstants
{
	/**
	 * @param directory
	 * @param regex
	 * @return files found in the directory that meet the regex criteria
	 */
	public static File[] listFiles( final File directory, final String regex )
	{
		// The cast selects listFiles(FileFilter) so accept(File) runs. The result is null when
		// directory is not a readable directory.
		return directory.listFiles( (FileFilter)new MseedFileFilter( regex ) );
	}

	/**
	 * Regex to use in select files.
	 */
	private final String regex;

	/**
	 * mseed file filter that accepts all file types
	 */
	public MseedFileFilter()
	{
		this( null );
	}

	/**
	 * mseed filter that accepts file types supported by regex
	 *
	 * @param regex
	 *            to select files
	 */
	public MseedFileFilter( final String regex )
	{
		super( ".mseed" );

		this.regex = regex;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see edu.valrotra.epo.jamaseis.common.BasicFileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept( final File file )
	{
		// The base check with ".mseed" runs first, so the regex is only tried on names it accepts.
		if ( !super.accept( file ) )
		{
			return false;
		}

		// matches requires the whole file name to match, not a substring. A null regex accepts
		// every file the base filter accepts.
		return regex == null || file.getName().matches( regex );
	}
}

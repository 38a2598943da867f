package edu.valrotra.epo.jamaseis.textvalidator;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;

/**
 * TextHostnameValidator checks a given String for proper format with regards to
 * hostname.
 *
 */
public class TextHostnameValidator extends TextBasicValidator implements
		TextConstants
{
	private final String scheme;

	public TextHostnameValidator(TextValidatorType type)
			throws IllegalArgumentException
	{
		super();
		// Only the two hostname types are accepted; the scheme chosen here is passed to
		// UtilFns.getHost.
		switch (type)
		{
			case HOSTNAME_FTP:
				this.scheme = "ftp";
				break;
			case HOSTNAME_HTTP:
				this.scheme = "http";
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	// --------------------------------------------------------
	// Public Methods
	// --------------------------------------------------------
	public boolean isValidEntry(String text)
	{
		// test base class
		if (!super.isValid(text))
			return (false);

		// look for host
		text = UtilFns.getHost(text, scheme);
		// A whole entry must pass the length limit and yield a host for the scheme. isValid is not
		// overridden, so while typing only length is checked.
		if (text == null)
			return (false);
		return (true);
	}
}

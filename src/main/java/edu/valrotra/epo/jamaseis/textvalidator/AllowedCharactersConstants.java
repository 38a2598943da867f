package edu.valrotra.epo.jamaseis.textvalidator;

import edu.valrotra.epo.jamaseis.common.TextConstants;

/**
 * Collection of constants used in creating the valid character sets used in
 * each TextValidator.
 */

public interface AllowedCharactersConstants extends TextConstants
{
}

package edu.valrotra.epo.jamaseis.UI.textvalidator;

import edu.valrotra.epo.jamaseis.textvalidator.TextValidator;

/**
 * This class defines the core methods APIs to support a {@link ValidatedJTextField}, {@link JComboBox}, etc.
 */
public interface ValidatedTextComponent
{
    /**
     * May return null; ValidatedJTextField does so when it has no validator.
     */
    public String getErrorMessage();
    
    public String getText();

    public TextValidator getTextValidator();

    public boolean isValidEntry();

    public boolean requestFocusInWindow();
}

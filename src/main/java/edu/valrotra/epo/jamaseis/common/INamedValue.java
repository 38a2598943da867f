package edu.valrotra.epo.jamaseis.common;

/**
 * INamedValue provides a name field that identifies the specific default value.
 *
 */
public interface INamedValue
{
    /**
     * String separator between name and value.
     */
    char sepCh = '=';

    /**
     * Provides a clone of this item.
     * 
     * @return clone of this item.
     */
    Object clone();

    /**
     * Provides the default value.
     * 
     * @return default value.
     */
    Object getDefaultValue();

    /**
     * Provides the name.
     * 
     * @return name.
     */
    String getName();

    /**
     * Provides the value.
     * 
     * @return value.
     */
    Object getValue();

    /**
     * Determines whether the value matches the default value.
     * 
     * @return true if the value matches the default value.
     */
    boolean isDefaultValue();

    /**
     * Sets the value of this name (if permitted).
     * 
     * @param value
     *            to set.
     * @return true if set.
     */
    boolean setValue( Object value );

    /**
     * Sets the value of this name (if permitted).
     * 
     * @param value
     *            to set.
     * @return true if set.
     */
    boolean setValueString( String value );

    /**
     * Provides a string representation of the name, value pair.
     * 
     * @return string representing the name, value pair.
     */
    String stringValue();
}

package edu.valrotra.epo.jamaseis.common;

/**
 * Array-valued text constants; TextConstants extends it.
 */
public interface TextArrayConstants
{
}

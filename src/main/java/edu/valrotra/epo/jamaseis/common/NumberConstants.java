package edu.valrotra.epo.jamaseis.common;

/**
 * Numeric constants.
 */
public interface NumberConstants
{
}

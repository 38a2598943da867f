package edu.valrotra.epo.jamaseis.options;

/**
 * Shared by the classes that work with the option slots. None of its implementors uses a
 * constant from it, so it declares none.
 */
public interface OptionsConst
{
}

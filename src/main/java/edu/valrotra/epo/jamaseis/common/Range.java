package edu.valrotra.epo.jamaseis.common;

/**
 * A range of values from a minimum to a maximum.
 *
 * @param <T> the value type
 */
public interface Range<T>
{
   T getMaximum();

   T getMinimum();
}

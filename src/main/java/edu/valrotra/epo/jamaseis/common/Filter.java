package edu.valrotra.epo.jamaseis.common;

/**
 * Filter
 *
 */
public interface Filter<T>
{
    /**
     * @param value
     *            to filter.
     * @return true if accepted.
     */
    boolean accept( T value );
}

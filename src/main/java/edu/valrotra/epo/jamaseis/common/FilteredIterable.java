package edu.valrotra.epo.jamaseis.common;

import java.util.Iterator;

/**
 * FilteredIterable is an iterable that returns a filtered iterator.
 *
 */
public class FilteredIterable<T> implements Iterable<T>
{

    /** Filter to use. */
    private final Filter<T> filter;

    /** Iterable to use. */
    private final Iterable<T> iterable;

    /**
     * @param iterable
     *            to filter.
     * @param filter
     *            used to filter.
     * @throws NullPointerException
     *             on nulls.
     */
    public FilteredIterable( final Iterable<T> iterable, final Filter<T> filter ) throws NullPointerException
    {
        // No null check here: a null iterable fails on the first iterator() call, and a null
        // filter fails when FilteredIterator is built.
        this.iterable = iterable;
        this.filter = filter;
    }

    @Override
    public Iterator<T> iterator()
    {
        // Each call wraps a fresh iterator, so this can be walked again whenever the wrapped
        // iterable can.
        return new FilteredIterator<>( iterable.iterator(), filter );
    }
}

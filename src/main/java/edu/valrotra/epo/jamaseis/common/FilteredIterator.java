package edu.valrotra.epo.jamaseis.common;

import java.util.Iterator;

/**
 * FilteredIterator filters using a filter.
 *
 */
public class FilteredIterator<T> implements Iterator<T>
{

    /** The filter. */
    private final Filter<T> filter;

    /** The iterator we wrap. */
    private final Iterator<T> iterator;

    /** The next accepted element. */
    private T nextElement;

    /**
     * @param iterator
     *            to wrap.
     * @param filter
     *            to detect valid elements.
     * @throws NullPointerException
     *             for null values.
     */
    public FilteredIterator( final Iterator<T> iterator, final Filter<T> filter ) throws NullPointerException
    {
        if ( iterator == null )
        {
            throw new NullPointerException( "iterator must not be null" );
        }
        if ( filter == null )
        {
            throw new NullPointerException( "filter must not be null" );
        }

        this.iterator = iterator;
        this.filter = filter;
    }

    /**
     * @return next valid element or null.
     */
    private T getNext()
    {
        // null marks an empty buffer, so null elements reach the filter but are never returned;
        // iteration simply continues past them.
        while ( nextElement == null && iterator.hasNext() )
        {
            nextElement = iterator.next();
            if ( !filter.accept( nextElement ) )
            {
                nextElement = null;
            }
        }

        return nextElement;
    }

    @Override
    public boolean hasNext()
    {
        // May advance the wrapped iterator and call the filter; repeated calls do not advance
        // further.
        return getNext() != null;
    }

    @Override
    public T next()
    {
        final T theElement = getNext();

        // Clearing the buffer lets the next call fetch a new element. Once exhausted, next returns
        // null rather than throwing NoSuchElementException.
        nextElement = null;

        return theElement;
    }
}

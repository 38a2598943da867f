package edu.valrotra.epo.jamaseis.common;

import java.util.Comparator;

/**
 * IStaChaNetLocComparator compares two IStaChaNetLoc values to determine which
 * has the highest relevance for use.
 *
 */
public class IStaChaNetLocComparator implements Comparator<IStaChaNetLoc>
{
    /**
     * IStaChaNetLocComparator comparator
     */
    @Override
    public int compare( final IStaChaNetLoc o1, final IStaChaNetLoc o2 )
    {
        // Orders by the natural String order of the comparator objects. A null argument or a null
        // comparator object throws NullPointerException.
        return o1.getComparatorObject().compareTo( o2.getComparatorObject() );
    }
}

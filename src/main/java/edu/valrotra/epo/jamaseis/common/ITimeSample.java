package edu.valrotra.epo.jamaseis.common;

import java.time.Instant;

/**
 * ITimeSample represents a sample returned from a data source.
 *
 */
public interface ITimeSample
{
    /**
     * Provides the sample text with time and data.
     * 
     * @return the sample text.
     */
    default String getSampleText()
    {
        return getTimeText() + " " + getValue();
    }

    /**
     * Provides the epoch time of this sample..
     * 
     * @return the epoch time of this sample..
     */
    long getTime();

    /**
     * Provides Instant representation.
     * 
     * @return Instant representation.
     */
    default Instant getTimeInstant()
    {
        // getTime is taken as epoch milliseconds.
        return Instant.ofEpochMilli( getTime() );
    }

    /**
     * Provides UTC time representation of the sample.
     * 
     * @return UTC time representation.
     */
    default String getTimeText()
    {
        // Instant.toString gives ISO-8601 UTC text, printing fraction digits only when the
        // milliseconds are nonzero.
        return getTimeInstant().toString();
    }

    /**
     * Provides the sample value.
     * 
     * @return sample value.
     */
    float getValue();
}

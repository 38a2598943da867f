package edu.valrotra.epo.jamaseis.time;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;

/**
 * Performs time calculations.
 */
public final class TimeCalculator implements TimeConstants
{
    /** The maximum number of lines in a seismogram. */
    private static final int MAXLINES = 24;
    
    /**
     * Computes the time of the left most part of the seismogram using the
     *  options saved in a JamaseisOptions instance.
     * 
     * @return The time of the left most part of the longest helicorder instance using the current time as a base.
     */
    public static long calculateStartTime()
    {
        JamaseisOptions options = JamaseisOptions.getInstance();
        return calculateStartTime(options.getNumLines(), options.getTimePerLine(), System.currentTimeMillis());
    }
    
    /**
     * Calculates the start time based on parameters specified.
     *
     * @param numLines the number of lines to display in the helicorder.
     * @param timePerLine the number of minutes that should be displayed for each line.
     * @param presentTime the milliseconds since Jan 1, 1970 to base the calculation from.
     * @return the time at the beginning of the left or oldest displayed trace.
     */
    public static long calculateStartTime(int numLines, int timePerLine, long presentTime)
    {
        if (numLines < 1 || numLines > MAXLINES)
            throw new IllegalArgumentException("numLines is out of bounds: " + numLines);

        if (timePerLine < 1 || timePerLine > 60)
            throw new IllegalArgumentException("Line length is outside of displayable bounds: " + timePerLine);
        
        // Lines are aligned to multiples of the line length counted from the epoch. With 15
        // minutes (900000 ms) at 10:07:30, timeOnLine is 7.5 min and the last line starts at
        // 10:00.
        long timeOnLine = presentTime % (timePerLine * 60000L);  // time since last line start time (ms)
        long lastLineStartTime = presentTime - timeOnLine;  // last line start time (ms)
        // The long literal keeps the arithmetic in long. With 4 lines of 15 minutes from 10:00
        // this gives 09:15.
        long startTime = lastLineStartTime - (numLines - 1) * (timePerLine * 60000L);  // oldest start time (ms)
        if (numLines == 1) return startTime;
        // Continuing the example, the result is 09:30, which is lastLineStartTime minus (numLines
        // - 2) lines.
        return startTime + timePerLine * 60000L;  // Add 1 line to ensure that the number of lines is accurate
    }

    /**
     * Calculates the start time based on parameters in the JamaseisOptions instance.
     *
     * @param presentTime The time to calculate from
     * @return The time at the beginning of the left or oldest displayed trace.
     */
    public static long calculateStartTime(long presentTime)
    {
        JamaseisOptions options = JamaseisOptions.getInstance();
        return calculateStartTime(options.getNumLines(), options.getTimePerLine(), presentTime);
    }

    
    /**
     * This private constructor prevents the instantiation of this class. The
     *  fact that this class is final further prevents sub-classing, which
     *  further prevents instantiation.
     */
    private TimeCalculator() { }
}

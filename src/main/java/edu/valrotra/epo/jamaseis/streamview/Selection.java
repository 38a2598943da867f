/*
 * Holds an immutable indexed time span, with its endpoints always ordered so the start is not
 * after the end. toString formats both times with the same date pattern.
 */
package edu.valrotra.epo.jamaseis.streamview;

import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.text.DateFormat;

/**
 * This class is used to provide a storage facility for created
 * Selections
 */
public final class Selection {

    private final long selectionStartTime;
    private final long selectionEndTime;
    private final int selectionIndex;

    public Selection(int index, long start, long end) {
        this.selectionIndex = index;
        // Swaps reversed endpoints. For example, (3, 500, 200) stores start 200 and end 500; equal
        // values take the else branch and give the same value for both.
        if (start < end) {
            this.selectionStartTime = start;
            this.selectionEndTime = end;
        } else {
            this.selectionStartTime = end;
            this.selectionEndTime = start;
        }
    }

    public long getEndTime() {
        return selectionEndTime;
    }

    public int getIndex() {
        return selectionIndex;
    }

    public long getStartTime() {
        return selectionStartTime;
    }

    @Override
    public String toString() {
        String information = "";

        DateFormat dateFormat1 = TimeUtilFns.createDateFormat("EEE MMM dd, yyyy HH:mm zzz");
        String begin = dateFormat1.format(JamaseisCalendar.computeDate(this.selectionStartTime));
        DateFormat dateFormat2 = TimeUtilFns.createDateFormat("EEE MMM dd, yyyy HH:mm zzz");
        String finish = dateFormat2.format(JamaseisCalendar.computeDate(this.selectionEndTime));

        information = "Index: " + selectionIndex + " SelectionStartTime: " + begin + " SelectionEndTime: " + finish;

        return information;
    }
}

/*
 * Loads the travel-time curves for every wave type and depth once, at construction. It reads one
 * file per wave type, then asks each depth to select its points from each reader. The results go
 * into a grid indexed by depth ordinal and then by wave type ordinal.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import java.util.ArrayList;

public final class TravelTimeCurves
{
    private final class DepthCurves
    {
        private final ArrayList<ArrayList<CurvePoint>> thePoints=
                new ArrayList<ArrayList<CurvePoint>>(WaveType.values().length);

        /**
         * Inserts at the ordinal index, so types must arrive in ordinal order, as the
         * constructor's loop gives them; an index beyond the list size throws.
         */
        void add(WaveType theType, ArrayList<CurvePoint> points)
        {
            thePoints.add(theType.ordinal(), points);
        }

        ArrayList<CurvePoint> getWaveCurve(WaveType theType)
        {
            return thePoints.get(theType.ordinal());
        }
    }

    private final DepthCurves[] theCurves=new DepthCurves[WaveDepth.values().length];

    public TravelTimeCurves()
    {
        for (WaveDepth wd : WaveDepth.values()) theCurves[wd.ordinal()]=new DepthCurves();

        //create the TT Jbfilereader-s
        JbFileReader[] readers=new JbFileReader[WaveType.values().length];

        // Every reader is built before any depth takes its curves.
        for (WaveType wt : WaveType.values()) readers[wt.ordinal()]=new JbFileReader(wt.getFilename());
        for (WaveDepth wd : WaveDepth.values())
        {
            for (WaveType wt : WaveType.values())
            {
                getDepthCurves(wd).add(wt, wd.getCurvePoints(readers[wt.ordinal()]));
            }
        }
    }

    private final DepthCurves getDepthCurves(WaveDepth wd)
    {
        return theCurves[wd.ordinal()];
    }

    public ArrayList<CurvePoint> getWaveCurve(WaveType theType, WaveDepth theDepth)
    {
        return getDepthCurves(theDepth).getWaveCurve(theType);
    }
}

/*
 * Parses a travel-time text file into up to four lists of curve points, one per source depth, all
 * built from one shared list of distances. The constructor reads the whole file in one pass: a
 * header line, the depth count and depths, the sample count, the distances, then one block of
 * times per curve. The getters only return the lists it built.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

public final class JbFileReader
{
    private static final int MILLIS_PER_SEC=1000;
    private static final int FOUR_DEPTHS=4;

    /**
     * Each list stays null if the file is not found; veryDeep is the same list as deep when the
     * file gives any depth count other than four.
     */
    private ArrayList<CurvePoint> shallow, normal, deep, veryDeep;

    public JbFileReader(String fileName)
    {
        try
        {
            ArrayList<Double> depths=new ArrayList<Double>();
            ArrayList<Double> distances=new ArrayList<Double>();
            ArrayList<Double> times=new ArrayList<Double>();
            Scanner in=UtilFns.createScanner(new File(fileName));

            //skip header
            in.nextLine();

            //read number of depths
            int numDepths=in.nextInt();
            // nextInt leaves the rest of its line unread, so nextLine moves the scanner to the
            // next line before the values are read.
            in.nextLine();

            //get the depths
            for (int i=0; i<numDepths; i++)
            {
                double temp=in.nextDouble();
                depths.add(temp);
            }
            in.nextLine();

            //read number of points for each wave
            int numSamples=in.nextInt();
            in.nextLine();

            //get the distance data (only need it once)
            for (int i=0; i<numSamples; i++)
            {
                double degree=in.nextDouble();
                distances.add(degree);
            }
            // The first call ends the distance line and the second skips the line before the first
            // block of times; the same pair comes before each later block.
            in.nextLine();
            in.nextLine();

            //read shallow curve data
            for (int i=0; i<numSamples; i++)
            {
                double time=in.nextDouble();
                times.add(time);
            }
            shallow=constructPoints(distances, times);
            // The times list is reused, so it is cleared before the next curve is read;
            // constructPoints has already built its points from these values.
            times.clear();
            in.nextLine();
            in.nextLine();

            //read normal curve data
            for (int i=0; i<numSamples; i++)
            {
                double time=in.nextDouble();
                times.add(time);
            }
            normal=constructPoints(distances, times);
            times.clear();
            in.nextLine();
            in.nextLine();

            //read deep curve data
            for (int i=0; i<numSamples; i++)
            {
                double time=in.nextDouble();
                times.add(time);
            }
            deep=constructPoints(distances, times);

            //read very deep curve data
            if (numDepths==FOUR_DEPTHS)
            {
                times.clear();
                in.nextLine();
                in.nextLine();
                for (int i=0; i<numSamples; i++)
                {
                    double time=in.nextDouble();
                    times.add(time);
                }
                veryDeep=constructPoints(distances, times);
            }
            else veryDeep=deep;
            in.close();
        }

        catch (FileNotFoundException ex)
        {
            // Only a missing file is caught here; malformed content makes the Scanner throw an
            // unchecked exception to the caller.
            DialogUtils.showMessageDialog(null, "File Not Found", ex);
        }
    }

    /**
     * Pairs each distance with the time at the same index, times 1000 (seconds to milliseconds),
     * and drops a pair if either value is negative. For example, distance 10.0 with time 2.5 gives
     * CurvePoint(2500.0, 10.0), while a time of -1.0 is skipped.
     */
    private ArrayList<CurvePoint> constructPoints(ArrayList<Double> distances, ArrayList<Double> times)
    {
        ArrayList<CurvePoint> thePoints=new ArrayList<CurvePoint>();

        for (int i=0; i<distances.size(); i++)
        {
            double d=distances.get(i);
            double t=times.get(i)*MILLIS_PER_SEC;

            if (d>=0 && t>=0) thePoints.add(new CurvePoint(t, d));
        }
        return thePoints;
    }

    public ArrayList<CurvePoint> getDeepCurves()
    {
        return deep;
    }

    public ArrayList<CurvePoint> getNormalCurves()
    {
        return normal;
    }

    public ArrayList<CurvePoint> getShallowCurves()
    {
        return shallow;
    }

    public ArrayList<CurvePoint> getVeryDeepCurves()
    {
        return veryDeep;
    }
}

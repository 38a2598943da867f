package edu.valrotra.epo.jamaseis.streamview;

/**
 * Displayed config data structure
 * 
 */
public final class DisplayOptions 
  implements DisplayConst 
{
  private final int numLines; // number of helicorder lines in a display
  private final int minutesPerLine;  // minutes per line in a display
  private final int gain; // the gain used to display data
  private final int fontSize; // the current font size
  private final int timeInterval; // the current time spacing between labeled ticks
  private final int numSubdivisions; // the current number of gain sub-divisions drawn
                                     //  between labeled ticks


  public DisplayOptions( int nl, int mPl, int ga, int fs,
    int interval, int subs)
  {
    // Lines and minutes per line get only a lower bound. Font size and gain are clamped both ways,
    // e.g. gain 0 becomes 1 and font size 100 becomes 72.
    numLines = nl < NUMLINES_MIN ? NUMLINES_MIN : nl;
    minutesPerLine = mPl < MINUTESPERLINE_MIN ? MINUTESPERLINE_MIN : mPl;
    if (fs < FONTSIZE_MIN)
    {
      fs = FONTSIZE_MIN;
    }
    else if (fs > FONTSIZE_MAX)
    {
      fs = FONTSIZE_MAX;
    }

    if (ga < GAIN_MIN)
    {
      ga = GAIN_MIN;
    }
    else if (ga > GAIN_MAX)
    {
      ga = GAIN_MAX;
    }
    
    gain = ga;
    fontSize = fs;
    // The interval and the subdivisions are stored unchecked.
    timeInterval = interval;
    numSubdivisions = subs;
  }
  public int getFontSize()
  {
    return fontSize;
  }
  public int getGain()
  {
    return gain;
  }
  public int getMinutesPerLine()
  {
    return minutesPerLine;
  }
  public int getNumLines()
  {
    return numLines;
  }
  public int getNumSubdivisions()
  {
    return numSubdivisions;
  }
  public int getTimeInterval()
  {
    return timeInterval;
  }

  @Override
  public String toString()
  {
    return "g:" + gain + " mpl:" + minutesPerLine + " #lines:" + numLines +
      "f:" + fontSize;
  }
}

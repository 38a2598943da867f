/*
 * Limits that DisplayOptions clamps its inputs to: font size and gain at both ends, line count and
 * minutes per line only from below.
 */
package edu.valrotra.epo.jamaseis.streamview;

public interface DisplayConst
{
  public static final int FONTSIZE_DEFAULT = 10;
  public static final int FONTSIZE_MAX     = 72;
  public static final int FONTSIZE_MIN     = 6;
  public static final int GAIN_MAX         = 1000;
  public static final int GAIN_MIN         = 1;
  public static final int MINUTESPERLINE_MIN = 1;
  public static final int NUMLINES_MIN     = 1;  
}

/*
 * Offsets for placing curve labels; WaveType falls back on the first two by default.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

public interface WaveTypeConstants {
	public static final int CURVE_LABEL_X_OFFSET = -15;
	public static final int CURVE_LABEL_Y_OFFSET = 10;
	public static final int RALEIGH_AND_LOVE_X_OFFSET = -20;
	public static final int LITTLEPP_X_OFFSET = 0;
	public static final int LITTLEPP_Y_OFFSET = 25;
}

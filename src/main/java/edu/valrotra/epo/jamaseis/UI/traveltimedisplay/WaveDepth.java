/*
 * Lists four source-depth ranges for the depth combo box, with toString giving the shown label.
 * getCurvePoints selects the reader's curve set matching the depth.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.util.ArrayList;

public enum WaveDepth {
	SHALLOW("0-15 km"), NORMAL("15-50 km", true), DEEP("50-150 km"), VERYDEEP(
			"150+ km");
	private final String text;

	private WaveDepth(final String text) {
		this(text, false);
	}

	/**
	 * The default depth gets a localized suffix in parentheses, e.g. NORMAL reads "15-50 km"
	 * followed by that bracketed word.
	 */
	private WaveDepth(String text, final boolean defaultFlag) {
		if (defaultFlag)
			text += " (" + TextHandler.getInstance().get("DEFAULT") + ")";
		this.text = text;
	}

	/**
	 * Maps each constant to one reader method; the default branch throws only if a constant is
	 * added without its own case.
	 */
	public ArrayList<CurvePoint> getCurvePoints(final JbFileReader reader) {
		final ArrayList<CurvePoint> points;
		switch (this) {
		case SHALLOW:
			points = reader.getShallowCurves();
			break;
		case NORMAL:
			points = reader.getNormalCurves();
			break;
		case DEEP:
			points = reader.getDeepCurves();
			break;
		case VERYDEEP:
			points = reader.getVeryDeepCurves();
			break;
		default:
			throw new RuntimeException("unexpected wave depth: " + this);
		}
		return points;
	}

	@Override
	public String toString() {
		return this.text;
	}
}

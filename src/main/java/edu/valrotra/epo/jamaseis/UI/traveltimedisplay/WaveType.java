/*
 * Lists the wave phases that have travel-time curve files, each with a file path under TTCurves, a
 * curve label and label offsets. The shorter constructors chain to the full one, filling in the
 * WaveTypeConstants defaults.
 */
package edu.valrotra.epo.jamaseis.UI.traveltimedisplay;

import java.io.File;

public enum WaveType implements WaveTypeConstants {
	/**
	 * PSHADOWWAVE has no label, so getLabel and toString return null for it.
	 */
	PWAVE("p.jb", "P"), PSHADOWWAVE("shadowP.jb"), SWAVE("s.jb", "S"), PPWAVE(
			"PP.jb", "PP"), SSWAVE("SS.jb", "SS"), LITTLEPPWAVE("_pP.jb", "pP",
			0, 25), LOVEWAVES("LQ.jb", "L", -20), RAYLEIGHTWAVES("LR.jb", "R",
			-20);
	private final String filename;
	private final String label;
	private final int xoff, yoff;

	private WaveType(final String filename) {
		this(filename, null);
	}

	private WaveType(final String filename, final String label) {
		this(filename, label, WaveTypeConstants.CURVE_LABEL_X_OFFSET);
	}

	private WaveType(final String filename, final String label, final int xoff) {
		this(filename, label, xoff,
				WaveTypeConstants.CURVE_LABEL_Y_OFFSET);
	}

	private WaveType(final String filename, final String label,
			final int xoff, final int yoff) {
		// Prefixes the platform path separator, e.g. "p.jb" becomes TTCurves/p.jb where the
		// separator is a slash.
		this.filename = "TTCurves" + File.separatorChar + filename;
		this.label = label;
		this.xoff = xoff;
		this.yoff = yoff;
	}

	public String getFilename() {
		return this.filename;
	}

	public String getLabel() {
		return this.label;
	}

	public int getXoff() {
		return this.xoff;
	}

	public int getYoff() {
		return this.yoff;
	}

	@Override
	public String toString() {
		return this.label;
	}
}

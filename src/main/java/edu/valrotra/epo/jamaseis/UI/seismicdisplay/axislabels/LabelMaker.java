/*
 * Supplies the axis title and the text for each tick value to AxisLabels.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

public interface LabelMaker
{
	String getAxisLabel();
	
	String makeTickLabel(long value);
}

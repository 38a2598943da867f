/*
 * Tells factories and labelers whether units go on each tick, in the axis title, or nowhere.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

public enum UnitLocation
{
	NONE, TICK, AXIS, COLON;
}

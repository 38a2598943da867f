/*
 * Holds one tick label's text and its pixel position along the axis; no setter changes either
 * field after construction.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

public final class Label {

	private String text;
	private int coordinate;
	
	public Label(String text, int coordinate) {
		this.text = text;
		this.coordinate = coordinate;
	}
	
	public int getCoordinate() {
		return coordinate;
	}

	public String getText() {
		return text;
	}
}

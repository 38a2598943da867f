/*
 * Layer names and numeric limits for the World Wind globe, inherited by implementing this
 * interface. The names are looked up in the model's layer list to enable or disable layers. The
 * integers set the orbit view's zoom range and the display distances of place-name services.
 */
package edu.valrotra.epo.jamaseis.UI.globe.worldwind;

import edu.valrotra.epo.jamaseis.common.NumberConstants;

/**
 * Constants to be used with World Wind globe implementation.
 */
public interface WorldwindConst extends NumberConstants
{
	// map data
	public static final String LAYER_NAME_VIEW_CONTROLS = "View Controls";
	public static final String LAYER_NAME_SCALE_BAR = "Scale bar";
	public static final String LAYER_NAME_STARS = "Stars";
	public static final String LAYER_NAME_PLACE_NAMES = "Place Names";
	public static final String[] LAYER_NAMES_ALWAYS_ON = new String[] { 
		"Political Boundaries"};
	public static final String[] LAYER_NAMES_NON_WIRE_FRAME = new String[] {
		LAYER_NAME_STARS, "Atmosphere", "NASA Blue Marble Image",
		"Blue Marble May 2004"};

	// Map sizing
	public static final double VIEWCONTROLSSCALE = 0.75d;
	public static final int ZOOMLIMITMIN = 1000000;
	public static final int ZOOMLIMITMAX = 30000000;
	/**
	 * Set as the maximum display distance for the ocean and continent place-name services; country
	 * names get no limit.
	 */
	public static final int COUNTRYPLACENAMEMAXDISTANCE = 15000000;
	public static final int CITIESOVER500KMAXDISTANCE = 1000000;

} // end of Interface

package edu.valrotra.epo.jamaseis.UI;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Factory for the standard empty borders used by jAmaseis windows and frames.
 */
public final class jAmaseisBorderFactory {
	
	private static final int SMALL_TOP_BOTTOM_VALUES = 1;
	private static final int SMALL_SIDE_VALUES = 10;
	private static final int MEDIUM_TOP_BOTTOM_VALUES = 5;
	private static final int MEDIUM_SIDE_VALUES = 10;
	
	/**
	 * Five pixels top and bottom, ten on the sides; a new border is built on each call.
	 */
	public static Border getMediumEmptyBorder() {
		return BorderFactory.createEmptyBorder(MEDIUM_TOP_BOTTOM_VALUES, MEDIUM_SIDE_VALUES, 
				MEDIUM_TOP_BOTTOM_VALUES, MEDIUM_SIDE_VALUES);		
	}
	
	/**
	 * One pixel top and bottom, ten on the sides.
	 */
	public static Border getSmallEmptyBorder() {
		return BorderFactory.createEmptyBorder(SMALL_TOP_BOTTOM_VALUES, SMALL_SIDE_VALUES, SMALL_TOP_BOTTOM_VALUES, 
				SMALL_SIDE_VALUES);		
	}
	
	/**
	 * Private constructor to enforce static scope.
	 */
	private jAmaseisBorderFactory() {
		/* not called */
	}

}

package edu.valrotra.epo.jamaseis.UI;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A standard logo panel used in jAmaseis frames and windows.
 */
public final class jAmaseisLogoPanel extends JPanel implements GuiConst {

	private static final long serialVersionUID = 1L;

	/**
	 * White background to match the white splash screen it is shown on.
	 */
	public jAmaseisLogoPanel() {
		setBackground(Color.white);
		add(new JLabel(Graphic.JAMASEIS_LOGO.getImageIcon()));
	}

	
}

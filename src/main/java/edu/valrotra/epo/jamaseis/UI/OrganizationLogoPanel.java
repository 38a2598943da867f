/*
 * Lays out three logo images on a white panel with a grid bag: the first logo fills column 0
 * across two rows, and the other two stack in column 1.
 */
package edu.valrotra.epo.jamaseis.UI;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OrganizationLogoPanel extends JPanel implements GuiConst {
	
	private static final long serialVersionUID = 1L;
	
	public OrganizationLogoPanel() {
		super(new GridBagLayout());
		setBackground(Color.white);
		
		JLabel gageSageLogo = new JLabel(Graphic.GAGE_SAGE_LOGO.getImageIcon());
		JLabel istiLogo = new JLabel(Graphic.ISTI_LOGO.getImageIcon());
		JLabel moravianLogo = new JLabel(Graphic.MORAVIAN_LOGO.getImageIcon());
		
		GridBagConstraints c = new GridBagConstraints();
		// Equal weights with BOTH fill make the cells share any extra space and stretch to fill
		// it.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 2;
		add(gageSageLogo, c);
		c.gridheight = 1;
		c.gridx++;
		add(istiLogo, c);
		c.gridy++;
		add(moravianLogo, c);
	}
	
}

/*
 * A 605 by 155 banner holding the large logo, the same width as WizardFrame's dialog; if building
 * the label throws, the panel stays empty at that size.
 */
package edu.valrotra.epo.jamaseis.UI.wizard;

import edu.valrotra.epo.jamaseis.UI.GuiConst;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class WizardLogoPanel extends JPanel implements GuiConst {
	private static final long serialVersionUID = 1L;
	private static final int LOGO_HEIGHT = 155;
	private static final int LOGO_WIDTH = 605;

	public WizardLogoPanel() {
		setPreferredSize(new Dimension(LOGO_WIDTH, LOGO_HEIGHT));
		try {
			setLayout(new BorderLayout());
			add(new JLabel(Graphic.JAMASEIS_LOGO_LARGE.getImageIcon()));
		} catch (Exception ex) {
		}
	}
}

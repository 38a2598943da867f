/*
 * The contract WizardFrame drives: each panel supplies its Swing content, its neighbours in a
 * linked chain, a verify gate for Next and a position type that sets the buttons.
 */
package edu.valrotra.epo.jamaseis.UI.wizard;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface WizardPanel {
	enum PanelPositionType {
		END, INNER, START
	};

	public static final Dimension PANEL_DEFAULT_SIZE = new Dimension(580, 480);

	public JComponent getFocusDefaultComponent();

	public WizardPanel getNext();

	public JPanel getPanel();

	public PanelPositionType getPanelType();

	public WizardPanel getPrev();

	public void reset();

	public void setNext(WizardPanel next);

	public boolean verify();
}

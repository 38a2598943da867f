/*
 * A plain WizardPanel that wraps a JPanel, keeps a predecessor fixed at construction and a
 * successor set later through setNext, and accepts every verify. The static helpers size panels to
 * PANEL_DEFAULT_SIZE for subclasses and callers.
 */
package edu.valrotra.epo.jamaseis.UI.wizard;

import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardPanelImp implements WizardPanel {
	public static JLabel createLabelHtml(String resourceKey) {
		return TextHandler.getInstance().createLabelHtml(resourceKey);
	}

	public static JPanel createPanel() {
		return setPreferredSize(new JPanel());
	}

	/**
	 * Sets only the preferred size, so layouts may still stretch or shrink the panel; setSize
	 * below pins the minimum and maximum too.
	 */
	public static JPanel setPreferredSize(JPanel panel) {
		panel.setPreferredSize(PANEL_DEFAULT_SIZE);
		return panel;
	}

	public static JPanel setSize(JPanel panel) {
		panel.setMaximumSize(PANEL_DEFAULT_SIZE);
		panel.setMinimumSize(PANEL_DEFAULT_SIZE);
		panel.setPreferredSize(PANEL_DEFAULT_SIZE);
		return panel;
	}

	private final JPanel panel;
	private final PanelPositionType panelPositionType;
	/**
	 * A START panel such as EventWizardPanelFirst passes null here.
	 */
	private final WizardPanel predecessor;

	/**
	 * Null until setNext runs, so getNext returns null until a successor is linked.
	 */
	private WizardPanel successor;

	public WizardPanelImp(WizardPanel predecessor,
			PanelPositionType panelPositionType) {
		this(predecessor, panelPositionType, createPanel());
	}

	public WizardPanelImp(WizardPanel predecessor,
			PanelPositionType panelPositionType, JPanel panel) {
		this.predecessor = predecessor;
		this.panelPositionType = panelPositionType;
		this.panel = panel;
	}

	public void add(Component comp) {
		panel.add(comp);
	}

	/**
	 * Null tells WizardFrame to give focus to the Next button.
	 */
	@Override
	public JComponent getFocusDefaultComponent() {
		return null;
	}

	@Override
	public WizardPanel getNext() {
		return successor;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public final PanelPositionType getPanelType() {
		return panelPositionType;
	}

	@Override
	public WizardPanel getPrev() {
		return predecessor;
	}

	@Override
	public void reset() {
	}

	@Override
	public void setNext(WizardPanel successor) {
		this.successor = successor;
	}

	@Override
	public boolean verify() {
		return true;
	}

}

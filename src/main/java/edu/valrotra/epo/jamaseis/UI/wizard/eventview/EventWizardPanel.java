/*
 * A wizard panel whose content is a ComponentsPanel: the JPanel handed to the parent is the
 * ComponentsPanel's own, and each add overload forwards to it. Panels also reach the shared
 * EventWizardFrame through getEventWizardFrame to store and read collected values.
 */
package edu.valrotra.epo.jamaseis.UI.wizard.eventview;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanelImp;

import java.awt.Component;

import javax.swing.JLabel;

public class EventWizardPanel extends WizardPanelImp implements WizardPanel {
	private final ComponentsPanel componentsPanel;
	private final EventWizardFrame eventWizardFrame;

	public EventWizardPanel(EventWizardFrame eventWizardFrame,
			WizardPanel predecessor, PanelPositionType panelPositionType) {
		this(eventWizardFrame, predecessor, panelPositionType,
				new ComponentsPanel());
	}

	public EventWizardPanel(EventWizardFrame eventWizardFrame,
			WizardPanel predecessor, PanelPositionType panelPositionType,
			ComponentsPanel componentsPanel) {
		super(predecessor, panelPositionType, componentsPanel.getPanel());
		// Calls the inherited static helper, replacing whatever preferred size the components
		// panel had with PANEL_DEFAULT_SIZE.
		setPreferredSize(getPanel());
		this.eventWizardFrame = eventWizardFrame;
		this.componentsPanel = componentsPanel;
	}

	/**
	 * Overrides the parent's add so components go through the ComponentsPanel rather than straight
	 * onto its JPanel.
	 */
	@Override
	public void add(Component comp) {
		componentsPanel.add(comp);
	}

	public void add(Component firstComp, Component secondComp,
			ComponentsPanel.ConstraintValue constraintValue) {
		componentsPanel.add(firstComp, secondComp, constraintValue);
	}

	public void add(Component comp, ComponentsPanel.ConstraintValue constraintValue) {
		componentsPanel.add(comp, constraintValue);
	}

	public void add(Component comp, String textKey,
			ComponentsPanel.ConstraintValue constraintValue) {
		// With a text key, a key label is created and passed together with the component as a
		// pair; a null key adds the component alone.
		if (textKey == null) {
			componentsPanel.add(comp, constraintValue);
		} else {
			JLabel label = ComponentsPanel.createKeyLabel(textKey);
			componentsPanel.add(label, comp, constraintValue);
		}
	}

	public void addPanel(Component... compAry) {
		componentsPanel.addPanel(compAry);
	}

	public void addPanel(Iterable<Component> compIter) {
		componentsPanel.addPanel(compIter);
	}

	public void addRow(Object... compAry) {
		componentsPanel.addRow(compAry);
	}

	public EventWizardFrame getEventWizardFrame() {
		return eventWizardFrame;
	}

}

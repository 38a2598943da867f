/*
 * The START panel of the event wizard, asking for a student name and an earthquake summary
 * prefilled from the frame. Moving on copies both texts back to the frame and links a station
 * panel, created on first use, as the successor.
 */
package edu.valrotra.epo.jamaseis.UI.wizard.eventview;

import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.UI.CopyTextArea;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EventWizardPanelFirst extends EventWizardPanel {
	public static final String EARTHQUAKE_SUMMARY_TEXT = "Earthquake Summary";
	private static final int NUM_COLUMNS = 79;
	private static final int NUM_ROWS = 25;
	public static final String STUDENT_NAME_TEXT = "Student Name";
	private final JTextArea earthquakeSummary;
	private final JTextField studentName;

	public EventWizardPanelFirst(EventWizardFrame eventWizardFrame) {
		super(eventWizardFrame, null, PanelPositionType.START);
		earthquakeSummary = new CopyTextArea(NUM_ROWS, NUM_COLUMNS)
				.addPasteOption();
		earthquakeSummary.setBorder(BorderFactory.createEtchedBorder());
		studentName = new JTextField(NUM_COLUMNS);
		// Prefills run only here, so a panel reused after reset keeps what was typed.
		studentName.setText(eventWizardFrame.getStudentName());
		earthquakeSummary.setText(eventWizardFrame.getEarthquakeSummary());
		add(studentName, STUDENT_NAME_TEXT, ComponentsPanel.ConstraintValue.FILL_HORIZONTAL);
		add(new JLabel(EARTHQUAKE_SUMMARY_TEXT));
		add(earthquakeSummary, ComponentsPanel.ConstraintValue.FILL_BOTH);
	}

	@Override
	public JComponent getFocusDefaultComponent() {
		return studentName;
	}

	@Override
	public WizardPanel getNext() {
		EventWizardFrame eventWizardFrame = getEventWizardFrame();
		eventWizardFrame.setStudentName(studentName.getText());
		eventWizardFrame.setEarthquakeSummary(earthquakeSummary.getText());
		// Texts are saved on every call; the station panel, given this panel as predecessor and
		// the number 1, is built only when no successor is linked.
		WizardPanel retVal = super.getNext();
		if (retVal == null) {
			retVal = new EventWizardPanelStation(eventWizardFrame, this, 1);
			setNext(retVal);
		}
		return retVal;
	}

	@Override
	public void reset() {
		setNext(null);
	}
}

/*
 * Makes a Swing button whose selected state is held only in its label: isSelected reports whether
 * the shown text equals the selected text, and each click flips that text before listeners are
 * notified.
 */
package edu.valrotra.epo.jamaseis.UI;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public class ToggleButton extends JButton {
	private static final long serialVersionUID = 1L;

	private final String selectedText;
	private final String unselectedText;

	public ToggleButton(String selectedText, String unselectedText, boolean selected) {
		this.selectedText = selectedText;
		this.unselectedText = unselectedText;
		updateText(selected);
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// Flipping before the superclass fires means action listeners that call isSelected already
		// see the new state.
		setSelected(!isSelected());
		super.fireActionPerformed(event);
	}

	@Override
	public boolean isSelected() {
		return getText().equals(selectedText);
	}

	@Override
	public void setSelected(boolean b) {
		updateText(b);
	}

	private final void updateText(boolean b) {
		String currentText = getText();
		String text = b ? selectedText : unselectedText;
		// Leaving an unchanged label alone avoids calling setText when the state did not change.
		if (!text.equals(currentText)) {
			setText(text);
		}
	}
}

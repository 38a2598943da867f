/*
 * Runs a fixed-size dialog that steps through a linked chain of WizardPanel objects, with
 * Previous, Next, Finish and Cancel buttons along the bottom. The button actions ask the shown
 * panel for a neighbour through getPrev or getNext and pass it to setCurrentPanel. setCurrentPanel
 * swaps that panel into the content pane and sets the buttons from its position type.
 * setCurrentPanel must run before any button is used, because every action reads currentPanel. By
 * default closing, Cancel and Finish all end in setVisible(false), which removes the panel and
 * clears currentPanel.
 */
package edu.valrotra.epo.jamaseis.UI.wizard;

import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class WizardFrame {
	private static final int BUTTON_PANEL_HEIGHT = 38;
	private static final short FRAMEWIDTH = 605;
	private static final short FRAMEHEIGHT = 705;
	private final JamaseisDialog dialog;
	private WizardPanel currentPanel;
	private final JButton previousButton;
	private final JButton nextButton;
	private final JButton cancelButton;
	private final JButton finishButton;

	public WizardFrame(final Component parentComp, final String dialogTitle,
			final JPanel topPanel) {
		// create the dialog with the title
		dialog = JamaseisDialog.createDialog(parentComp, dialogTitle, true);
		this.currentPanel = null;
		// closing is handled by the window listener
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// get the size of the display
		Dimension screenDimension = Toolkit.getDefaultToolkit()
				.getScreenSize();

		// set height of dialog window to correct value
		Dimension frameSize = new Dimension(FRAMEWIDTH, FRAMEHEIGHT);
		// Clamps each dimension to the screen: on a 1024x600 screen the 605x705 size becomes
		// 605x600.
		if (frameSize.height > screenDimension.height) {
			frameSize.height = screenDimension.height;
		}
		// set width of dialog window to correct value
		if (frameSize.width > screenDimension.width) {
			frameSize.width = screenDimension.width;
		}

		// set the size
		dialog.setSize(frameSize);

		// set the resizable flag
		dialog.setResizable(false);
		if (topPanel != null) {
			dialog.add(topPanel, BorderLayout.NORTH);
		}
		previousButton = new JButton(new AbstractAction("< "
				+ TextHandler.getInstance().get("PREVIOUS")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Checks the button state because the key mapping can run the action while the
				// button is disabled.
				if (!previousButton.isEnabled()) {
					return;
				}
				setCurrentPanel(WizardFrame.this.currentPanel.getPrev());
			}
		});

		nextButton = new JButton(new AbstractAction(TextHandler.getInstance()
				.get("NEXT") + " >") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				// On the END panel Next is disabled, so an Enter press reaching this action clicks
				// Finish instead.
				if (!nextButton.isEnabled()) {
					finishButton.doClick();
					return;
				}
				currentPanel.getPanel().requestFocus();
				// A false verify keeps the current panel; getNext may build the next panel lazily.
				if (currentPanel.verify()) {
					setCurrentPanel(currentPanel.getNext());
				}
			}
		});
		finishButton = new JButton(new AbstractAction(TextHandler.getInstance()
				.get("FINISH")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (!finishButton.isEnabled()) {
					return;
				}
				handleFinish();
			}
		});

		cancelButton = new JButton(new AbstractAction(TextHandler.getInstance()
				.get("CANCEL")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				if (!cancelButton.isEnabled()) {
					return;
				}
				handleCancel();
			}
		});

		// do the mapping for the buttons
		mapAction(previousButton.getAction(), KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
		// Enter is bound to Next and Shift+Enter to Previous; Cancel gets both Escape and Alt+F4.
		mapAction(nextButton.getAction(), KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, 0));
		mapAction(cancelButton.getAction(), KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0));
		mapAction(cancelButton.getAction(), KeyStroke.getKeyStroke(
				KeyEvent.VK_F4, KeyEvent.ALT_DOWN_MASK));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setSize(new Dimension(dialog.getWidth(),
				BUTTON_PANEL_HEIGHT));
		buttonPanel.add(previousButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(finishButton);
		buttonPanel.add(cancelButton);
		dialog.add(buttonPanel, BorderLayout.SOUTH);

		// Routes the window's close box through handleCancel, since the default close operation
		// was set to do nothing.
		dialog.addWindowListener(new WindowAdapter() {
			/**
			 * Fired when user tries to close window from icon pull-down menu.
			 */
			@Override
			public void windowClosing(WindowEvent we) {
				handleCancel();
			}
		});
	}

	protected WizardPanel getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * Hides the dialog; EventWizardFrame overrides it to drop its globe image before calling this.
	 */
	protected void handleCancel() {
		setVisible(false);
	}

	/**
	 * By default finishing is the same as cancelling: the dialog is hidden.
	 */
	protected void handleFinish() {
		handleCancel();
	}

	private void mapAction(Action action, KeyStroke keyStroke) {
		GuiUtilFns.mapAction(action, keyStroke, dialog);
	}

	/**
	 * Does nothing here; EventWizardFrame overrides it to install and show its first panel.
	 */
	public void reset() {

	}

	protected void setCurrentPanel(WizardPanel newPanel) {

		if (currentPanel != null) {
			// Index 1 holds the wizard panel: with a top panel the content pane reads top, panel,
			// buttons, and without one it reads buttons, panel.
			dialog.getContentPane().remove(1);
		}
		dialog.getContentPane().add(newPanel.getPanel(), 1);
		// Button states come from the new and old panel types: START disables Previous and Finish
		// and enables Next only on a first display. END disables Next and enables Finish. An inner
		// panel reached from START enables Previous, and one reached from END turns Finish off and
		// Next on. Going START, INNER, END leaves Previous and Finish enabled and Next disabled.
		if (newPanel.getPanelType() == WizardPanel.PanelPositionType.START) {
			if (currentPanel == null) {
				nextButton.setEnabled(true);
			}
			previousButton.setEnabled(false);
			finishButton.setEnabled(false);
		} else if (newPanel.getPanelType() == WizardPanel.PanelPositionType.END) {
			nextButton.setEnabled(false);
			finishButton.setEnabled(true);
		} else if (currentPanel.getPanelType() == WizardPanel.PanelPositionType.START) {
			previousButton.setEnabled(true);
		} else if (currentPanel.getPanelType() == WizardPanel.PanelPositionType.END) {
			finishButton.setEnabled(false);
			nextButton.setEnabled(true);
		}
		currentPanel = newPanel;
		// Panels returning null, as WizardPanelImp does by default, leave focus on the Next
		// button.
		JComponent comp = currentPanel.getFocusDefaultComponent();
		if (comp != null) {
			comp.requestFocusInWindow();
		} else {
			nextButton.requestFocusInWindow();
		}
		dialog.validate();
		dialog.repaint();
	}

	public void setVisible(boolean visible) {
		if (visible) {
			dialog.show(dialog.getOwner());
		} else {
			dialog.getContentPane().remove(1);
			// Clearing currentPanel makes the next setCurrentPanel skip the removal and re-enable
			// Next as on a first display.
			currentPanel = null;
			dialog.setVisible(visible);
		}
	}
}

/*
 * Shows the shared log text area in a dialog with copy and close buttons. setVisible always does
 * its work on the Swing event thread and re-posts itself when called from any other thread. The
 * dialog is created on the first show and reused after that, and the close button only hides it.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class LogView implements TextConstants {
	
	private final JFrame frame;
	private final LogTextArea logTextArea;
	private final JPanel buttonPane;
	private final JButton closeButton;
	private JamaseisDialog dialog;
	
	public LogView(JFrame frame) {
		this.frame = frame;
		logTextArea = LogTextArea.getInstance();
		buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 15));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(logTextArea.createCopyButton());		
		closeButton = new JButton(TextHandler.getInstance().get("CLOSE"));
		buttonPane.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
	}
	
	/**
	 * Called off the event thread, this re-posts the same call and returns at once, so the dialog
	 * may not be shown yet when the call returns.
	 */
	public void setVisible(final boolean b) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setVisible(b);
				}
			});
			return;
		}
		if (!b) {
			if (dialog != null) {
				dialog.setVisible(false);
			}
			return;
		}
		// The dialog is built on the first show only: the content pane gets the scrolled log area
		// in the centre and the buttons at the bottom, with a preferred size of 756 by 687.
		if (dialog == null) {
			dialog = JamaseisDialog.createDialog(frame, "jAmaseis "
					+ TextHandler.getInstance().get("LOG_VIEW"), true);
			dialog.setDefaultCloseOperation(JamaseisDialog.DISPOSE_ON_CLOSE);
			ContainerwideListener.create(dialog, closeButton, null);
			dialog.getContentPane().add(new JScrollPane(logTextArea.getComponent()), BorderLayout.CENTER);
			dialog.getContentPane().add(buttonPane, BorderLayout.PAGE_END);
			dialog.setPreferredSize(new Dimension(756, 687));
			dialog.pack();
		}
		dialog.show(frame);
	}
	
}

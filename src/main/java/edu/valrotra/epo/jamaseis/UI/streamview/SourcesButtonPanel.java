/*
 * Builds a right-aligned row of OK, Cancel and Help buttons for a sources dialog. OK exists only
 * when the parent is a SourcesManagerWindow; it saves and hides the window on success, or shows a
 * message and leaves it open. Cancel hides the parent and Help opens the sources help topic.
 * ContainerwideListener.create is then given the parent, the cancel button and the possibly null
 * OK button.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.UI.help.HelpWindow;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.help.HelpTopic;
import edu.valrotra.epo.jamaseis.streamview.ContainerwideListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SourcesButtonPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public SourcesButtonPanel(WindowManager windows, final JDialog parent)
	{
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

		// Leading glue pushes the buttons to the right edge.
		add(Box.createHorizontalGlue());

		JButton okButton;
		if (parent instanceof SourcesManagerWindow)
		{
			final SourcesManagerWindow window = (SourcesManagerWindow) parent;
			okButton = new JButton(TextHandler.getInstance().get("OK"));
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// save must run before isSaveSuccessful, which reports its outcome; on failure
					// the window stays open for correction.
					window.save();
					if (window.isSaveSuccessful())
						window.setVisible(false);
					else
						DialogUtils.showMessageDialog(window, "Two sources cannot read data from the same commport. " );
				}
			});
		}
		else
			okButton = null;

		JButton cancelButton = new JButton(TextHandler.getInstance().get("CANCEL"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				parent.setVisible(false);
			}
		});

		JButton helpButton = new JButton(TextHandler.getInstance().get("HELP"));
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				HelpWindow helpWindow = windows.getHelpWindow();
				helpWindow.showTopic(HelpTopic.SOURCES);
			}
		});

		// For parents other than SourcesManagerWindow, OK is left out of the row and passed on as
		// null.
		if (okButton != null)
			add(okButton);
		add(cancelButton);
		add(helpButton);

		ContainerwideListener.create(parent, cancelButton, okButton);
	}
}

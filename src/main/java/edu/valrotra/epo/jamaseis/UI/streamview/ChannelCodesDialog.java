package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.BaseDialog;
import edu.valrotra.epo.jamaseis.UI.ComponentsPanel;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;
import edu.valrotra.epo.jamaseis.dmcselectionview.ChannelOrientation;
import edu.valrotra.epo.jamaseis.textvalidator.TextValidatorType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * UI components for allowing the edit of the channel codes.
 * 
 */
public class ChannelCodesDialog extends BaseDialog implements TextConstants {

	private static final long serialVersionUID = 1L;

	/** The list of created channel codes. */
	private final List<String> channelCodes = new ArrayList<String>();
	
	/**
	 * Constructor
	 * @param numChannels Number of channel code fields to show
	 */
	public ChannelCodesDialog(int numChannels) {
		// The codes are read from the fields only when OK is pressed; until then the list stays
		// empty, so getNumChannels() returns 0.
		String title = "Channel Codes";
        setTitle(title);
		
        ComponentsPanel componentsPanel = getComponentsPanel();
        componentsPanel.add(new JLabel("Empty channel codes will be disabled."));
		componentsPanel.setNumColumns(3);
		
	    Dimension size = new Dimension(200,100);
	    setMinimumSize(size);
		
	    final JTextField[] textFields = new JTextField[numChannels];
        
	    for (int i = 0; i < numChannels; ++i) {
			final JTextField textField = createTextField(TextValidatorType.CHANNEL_CODE, Integer.toString(i));
			final JButton button = new JButton("Disable");
			ComponentsPanel.setNumCharacters(textField, 3);
			
			// Create a button to disable the channel by clearing the channel code value.
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An empty field is skipped by the OK handler, so that channel is left out of
					// the list.
					textField.setText(null);
				}
			});
			componentsPanel.addRow("Channel Code " + i, textField, button);
			
			// Store reference to the text field for reading in the actionPerformed method.
			textFields[i] = textField;
		}
		
		// When the OK button is pressed, read the text fields to create the list of channel codes.
		setOKListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The list is rebuilt from scratch on every OK press, so codes from an earlier
				// attempt never carry over.
				channelCodes.clear();
				for (int i = 0; i < numChannels; ++i) {
					String s = textFields[i].getText();
					if (!s.isEmpty()) {
						if (channelCodes.contains(s)) {
							DialogUtils.showMessageDialog(ChannelCodesDialog.this, "Duplicate channel code: " + s);
							// After a duplicate the list is emptied again, so callers see zero
							// channels rather than a partial list.
							channelCodes.clear();
							return;
						}
						channelCodes.add(s);
					}
				}
				
				// If every field is blank the list is empty, and the dialog stays open.
				if (channelCodes.isEmpty()) {
					DialogUtils.showMessageDialog(ChannelCodesDialog.this, "Must have at least one channel code");
					return;
				}
					
				setVisible(false);	
			}
		});
		
		// When the reset button is pressed, read the channel codes according to the
		// active orientation mode and write to the text fields.
		JButton resetButton = new JButton("Reset");
		ActionListener resetListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "BH" stays fixed; only the third character is replaced with the orientation code
				// for index i.
				final StringBuilder sb = new StringBuilder("BHZ");
				for (int i = 0; i < numChannels; ++i) {
					char ch = ChannelOrientation.getChannelOrientationCode(i);
					sb.setCharAt(2, ch);
					textFields[i].setText(sb.toString());
				}
			}
		};
		// Runs once with a null event to fill the fields before the dialog is shown; the listener
		// never reads its event.
		resetListener.actionPerformed(null);
		resetButton.addActionListener(resetListener);
		getBottomPanel().add(resetButton, 0);
		pack();
	}
	
	/**
	 * Gets the number of channels
	 * @return Number of channels
	 */
	public int getNumChannels() {
		return channelCodes.size();
	}
	
	/**
	 * Gets the channel code at the specified index.
	 * @param index Selected index
	 * @return Channel code at the specified index
	 */
	public String getChannelCode(int index) {
		String result = "";
	    // An index at or past the size gives an empty string; a negative index still reaches
	    // List.get and throws.
	    if (index < channelCodes.size()) {
	        result = channelCodes.get(index);
	    }
		return result;
	}

	@Override
	public void show(Component parent) {
		getOkButton().requestFocusInWindow();
		super.show(parent);
	}
}

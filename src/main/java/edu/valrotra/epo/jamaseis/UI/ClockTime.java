/*
 * Shows the current wall-clock time in a label. Each action event rewrites a reused char buffer
 * from System.currentTimeMillis and copies it into the label text.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class ClockTime implements ActionListener, TimeConstants {
	private final JLabel label;
	private final char[] timechars = TimeUtilFns.createTimeChars();
	
	public ClockTime() {
		// The placeholder text stays until the first action event arrives.
		label = new JLabel("00:00:00");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		TimeUtilFns.setTimeChars(timechars, System.currentTimeMillis());
		label.setText( new String(timechars) );
	}
	
	public Component getComponent() {
		return label;
	}

}

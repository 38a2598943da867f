package edu.valrotra.epo.jamaseis.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A wrapper JWindow around a JLabel for displaying a tool tip. Unlike Java's built in Tool Tip mechanism, the text
 * and the position of this tool tip can be set freely by the component that shows it.
 */
public class ToolTipWindow extends JWindow {

	private static final long serialVersionUID = 1L;

	private String multiLineSeparator;
	private int multiLineSkipChars = 0;
	
	private final JLabel toolTip = new JLabel();		
	
	public ToolTipWindow(Component parent) {
		super(GuiUtilFns.getOwnerWindow(parent));
		toolTip.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.black),
				BorderFactory.createEmptyBorder(0, 2, 0, 2)));
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(toolTip,BorderLayout.CENTER);
	}
	
	public String getText() {
		return toolTip.getText();
	}
	
	/**
	 * 
	 * @param separator if the separator string is found in the text, then any characters contained after it will be
	 * generated on a new line in the tool tip.
	 * @param numChars is the number of characters in separator that have to be skipped from the tooltip text where the
	 * separator is found; essentially the length of the separator.
	 */
	public void setMultiLineSeparator(String separator, int numChars) {
		// numChars is not checked against the separator's length; it alone decides how many
		// characters are dropped.
		multiLineSeparator = separator;
		multiLineSkipChars = numChars;
	}
	
	public void setLocation(MouseEvent e) {
		Point p = e.getPoint();
		Object source = e.getSource();
		// The event point is relative to its source; the window is shifted down by half its own
		// height, and moved to screen coordinates only when the source is a Component.
		p.y += getHeight() / 2;
		if (source instanceof Component) {
			Point sourceLocation = ((Component) source).getLocationOnScreen();
			p.x += sourceLocation.x;
			p.y += sourceLocation.y;
		}
		setLocation(p);
	}

	public void setText(String text) {
		if (text != null && text.length()>0) {
			if (multiLineSeparator != null) {
	    			int index = text.indexOf(multiLineSeparator);
				// Only the first separator splits the text, and one at index 0 is ignored. With
				// separator "|" and numChars 1, "a|b" becomes "<html>a<br>b".
				if (index>0) {
					text = "<html>" + text.substring(0, index) + "<br>" + 
						text.substring(index + multiLineSkipChars);
				}
			} 
		} else {
			// Null or empty text shows "?".
			text = "?";
		}
		toolTip.setText(text);
		// Resizes the window to fit the new label.
		pack(); // reflect changes
	}
}

/*
 * Shows a label reading the time under the mouse, built from a localized prefix plus either a
 * formatted time or a localized "not available" text.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;

import java.awt.Component;

import javax.swing.JLabel;

public class MouseLocationDisplay {
	
	private final String timePrefixText;
	private final String notAvailableText;
	private final JLabel component;
	private final StringBuilder sb;
	
	public MouseLocationDisplay() {
		timePrefixText = TextHandler.getInstance().get("TIME_AT_MOUSE_LOCATION_IS") + " ";
		notAvailableText = TextHandler.getInstance().get("NOT_AVAILABLE");
		sb = new StringBuilder(timePrefixText.length() + notAvailableText.length());
		sb.append(timePrefixText);
		component = new JLabel(getText(0));
	}
	
	public Component getComponent() {
		return component;
	}
	
	/**
	 * Reuses one builder: truncating to the prefix length drops the previous time and keeps the
	 * prefix, so two calls must not run at once. A time of zero or below shows the not-available
	 * text, as the initial label does.
	 */
	private final String getText(long time) {
		sb.setLength(timePrefixText.length()); // reset
		if (time <= 0) {
			sb.append(notAvailableText);
		} else {
			TimeUtilFns.getTime(time, sb);
		}
		return sb.toString(); 
	}
	
	public void setTime(long time) {
		component.setText(getText(time));
	}
	
}

/*
 * Builds tick label text in one reused StringBuilder. makeTickLabel clears it, lets the subclass's
 * setTickLabel add pieces through the append helpers, and returns the result.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import edu.valrotra.epo.jamaseis.common.TimeUtilFns;

public abstract class AbstractLabelMaker implements LabelMaker
{
	private final StringBuilder sb = TimeUtilFns.createTimeStringBuilder();

	public void append(final char c)
	{
		sb.append(c);
	}

	public void append(final long value)
	{
		sb.append(value);
	}

	public void append(final String text)
	{
		sb.append(text);
	}

	public void appendHour(final long time)
	{
		TimeUtilFns.appendHour(time, sb);
	}

	public void appendMinute(final long time)
	{
		TimeUtilFns.appendMinute(time, sb);
	}

	public void appendSecond(final long time)
	{
		TimeUtilFns.appendSecond(time, sb);
	}

	public final String makeTickLabel(final long value)
	{
		// Clearing first keeps the previous label's text out of this one. Text appended outside
		// setTickLabel is erased by the next makeTickLabel.
		sb.setLength(0);
		setTickLabel(value);
		return sb.toString();
	}

	public abstract void setTickLabel(final long value);
}

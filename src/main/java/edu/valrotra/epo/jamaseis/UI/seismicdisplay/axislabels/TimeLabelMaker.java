/*
 * Formats millisecond tick values as time labels. AxisLabels first calls setDisplay with the
 * bounds and the chosen step, which resets the units to show and refreshes the title;
 * makeTickLabel then writes each tick. An empty unit set gives raw values with an ms suffix.
 * getInstance picks a variant. TICK writes one seconds or minutes count with a unit letter. AXIS
 * keeps the full hour/minute/second formatting and names the unit in the title. Any other location
 * keeps that formatting with an empty title.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;

import java.util.EnumSet;

public class TimeLabelMaker extends AbstractLabelMaker implements
		TextConstants, TimeConstants
{
	private static enum TIME_UNIT
	{
		HOUR, MINUTE, SECOND;
	}

	private static final String TIME_LABEL = "Time";

	public static TimeLabelMaker getInstance(final UnitLocation unitLocation)
	{
		final TimeLabelMaker labeler;
		if (unitLocation == UnitLocation.TICK)
		{
			labeler = new TimeLabelMaker()
			{
				@Override
				protected void appendHourMinSec(final long value)
				{
					// Seconds take priority when both units are set. Integer division truncates,
					// so 90000 ms reads 90s, or 1m when only minutes are shown.
					if (isDisplay(TIME_UNIT.SECOND))
					{
						append(value / 1000L);
						append('s');
					}
					else
					{
						append(value / 60000L);
						append('m');
					}
				}
			};
		}
		else if (unitLocation == UnitLocation.AXIS)
		{
			labeler = new TimeLabelMaker()
			{
				private String axisLabel;

				@Override
				public String getAxisLabel()
				{
					return axisLabel;
				}

				@Override
				protected void setAxisLabel()
				{
					if (isDisplayEmpty())
					{
						axisLabel = TIME_LABEL + "  (MS)";
					}
					else
					{
						if (isDisplay(TIME_UNIT.SECOND))
						{
							axisLabel = TIME_LABEL + "  (Second)";
						}
						else
						{
							axisLabel = TIME_LABEL + "  (Minutes)";
						}
					}
				}
			};
		}
		else
		{
			labeler = new TimeLabelMaker();
		}
		// Sets the title once at creation, so the AXIS variant reads Time (Minutes) from the
		// initial unit set before any setDisplay call.
		labeler.setAxisLabel();
		return labeler;
	}

	/**
	 * Starts with minutes only; setDisplay clears and refills this set.
	 */
	private final EnumSet<TIME_UNIT> timeUnits = EnumSet.of(TIME_UNIT.MINUTE);

	private TimeLabelMaker()
	{
	}

	protected void appendHourMinSec(final long value)
	{
		if (isDisplay(TIME_UNIT.HOUR))
		{
			appendHour(value);
		}
		if (isDisplay(TIME_UNIT.MINUTE))
		{
			appendMinute(value);
		}
		if (isDisplay(TIME_UNIT.SECOND))
		{
			appendSecond(value);
		}
	}

	@Override
	public String getAxisLabel()
	{
		return "";
	}

	protected boolean isDisplay(final TIME_UNIT tu)
	{
		return timeUnits.contains(tu);
	}

	protected boolean isDisplayEmpty()
	{
		return timeUnits.isEmpty();
	}

	protected void setAxisLabel()
	{
	}

	/**
	 * Steps under one second leave the set empty, which gives ms labels. Otherwise, a range over
	 * one hour adds hours. A range under two minutes shows seconds only; any longer range shows
	 * minutes, plus seconds when the step is under a minute. Example: a 30000 ms step over 600000
	 * ms shows minutes and seconds.
	 */
	public void setDisplay(final long lowerBound, final long upperBound,
			final int increment)
	{
		timeUnits.clear();
		if (increment >= 1000L)
		{
			final long range = upperBound - lowerBound;
			if (range > 3600000L)
			{
				timeUnits.add(TIME_UNIT.HOUR);
			}
			if (range < 120000L)
			{
				timeUnits.add(TIME_UNIT.SECOND);
			}
			else
			{
				timeUnits.add(TIME_UNIT.MINUTE);
				if (increment < 60000L)
				{
					timeUnits.add(TIME_UNIT.SECOND);
				}
			}
		}
		setAxisLabel();
	}

	@Override
	public void setTickLabel(final long value)
	{
		if (isDisplayEmpty())
		{
			append(value);
			append("ms");
		}
		else
		{
			appendHourMinSec(value);
		}
	}
}

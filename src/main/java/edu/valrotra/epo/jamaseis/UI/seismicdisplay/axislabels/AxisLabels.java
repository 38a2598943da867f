/*
 * Computes tick labels, with pixel coordinates, and an axis title for the seismic display's axes.
 * Public factories choose a list of candidate tick steps, a LabelMaker and a coordinate
 * translator, then pass them to the main constructor. That constructor picks the smallest
 * candidate step that keeps labels apart, labels each multiple of the step inside the bounds, and
 * drops labels too near either end. A second constructor instead builds one HH:mm label per
 * display line. Callers then read the title with getAxisLabel and iterate the labels with
 * getTheTickMarks.
 */
package edu.valrotra.epo.jamaseis.UI.seismicdisplay.axislabels;

import edu.valrotra.epo.jamaseis.UI.seismicdisplay.IntegerPixelCoordinateTranslator;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.time.JamaseisCalendar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AxisLabels implements TextConstants
{
	private final ArrayList<Label> tickLabels = new ArrayList<Label>();
	private String axisLabel;

	// extra space added to each tick label when choosing the increment
	private static final int STANDARDLABELBUFFER = 32;
	/**
	 * Per-label spacing used when isBigWindow is false. It is smaller than the 32-pixel buffer, so
	 * more labels fit along the same length.
	 */
	private static final int SHORTLABELBUFFER = 5;

	// time values
	private static final int ONESECOND = 1000;
	/**
	 * Durations in milliseconds, combined by the time factories and timeValidIncs into candidate
	 * tick steps.
	 */
	private static final int TWOSECONDS = 2000;
	private static final int THREESECONDS = 3000;
	private static final int FIVESECONDS = 5000;
	private static final int TENSECONDS = 10000;
	private static final int FIFTEENSECONDS = 15000;
	private static final int THIRTYSECONDS = 30000;
	private static final int ONEMINUTE = 60000;
	private static final int TWOMINUTES = 120000;
	private static final int FIVEMINUTES = 300000;
	private static final int TENMINUTES = 600000;
	private static final int FIFTEENMINUTES = 900000;
	private static final int THIRTYMINUTES = 1800000;
	private static final int ONEHOUR = 3600000;
	private static final int TWOHOURS = 7200000;
	private static final int ONEDAY = 86400000;

	/**
	 * Plain numeric steps for the amplitude and degree axes, whose values carry no time unit.
	 */
	private static final int ONE = 1;
	private static final int TWO = 2;
	private static final int FIVE = 5;
	private static final int TEN = 10;
	private static final int THIRTY = 30;
	private static final int TWENTYFIVE = 25;
	private static final int FIFTY = 50;
	private static final int NINETY = 90;
	private static final int ONEHUNDRED = 100;
	private static final int ONEHUNDREDEIGHTY = 180;
	private static final int TWOHUNDRED = 200;
	private static final int FIVEHUNDRED = 500;
	private static final int ONETHOUSAND = 1000;
	private static final int TWOTHOUSAND = 2000;
	private static final int FIVETHOUSAND = 5000;
	private static final int TENTHOUSAND = 10000;
	private static final int ONEHUNDREDTHOUSAND = 100000;
	private static final int ONEMILLION = 1000000;
	private static final int ONEBILLION = 1000000000;

	/**
	 * Uses timeValidIncs (1 ms up to one day) whenever it is non-null. Otherwise it builds a list
	 * from one second to two hours, then delegates with the window in milliseconds.
	 */
	public static AxisLabels makeXAxisAbsoluteTimeLabels(final int labelSize,
			final int width, final long startTime, final long endTime,
			final UnitLocation unitLocation)
	{
		final List<Integer> validIncs;
		if (timeValidIncs != null)
		{
			validIncs = timeValidIncs;
		}
		else
		{
			validIncs = new ArrayList<Integer>();
			validIncs.add(ONESECOND);
			validIncs.add(THREESECONDS);
			validIncs.add(FIVESECONDS);
			validIncs.add(TENSECONDS);
			validIncs.add(THIRTYSECONDS);
			validIncs.add(ONEMINUTE);
			validIncs.add(TWOMINUTES);
			validIncs.add(FIVEMINUTES);
			validIncs.add(TENMINUTES);
			validIncs.add(THIRTYMINUTES);
			validIncs.add(ONEHOUR);
			validIncs.add(TWOHOURS);
		}
		return makeXAxisTimeLabels(labelSize, width, startTime, endTime,
				unitLocation, validIncs);
	}

	/**
	 * Works like the absolute variant, except that the fallback list depends on the span: under
	 * two minutes it offers steps from 1 s to 2 min, otherwise from 1 min to 2 h.
	 */
	public static AxisLabels makeXAxisRelativeTimeLabels(final int labelSize,
			final int width, final long startTime, final long endTime,
			final UnitLocation unitLocation)
	{
		final List<Integer> validIncs;
		if (timeValidIncs != null)
		{
			validIncs = timeValidIncs;
		}
		else
		{
			validIncs = new ArrayList<Integer>();
			if (endTime - startTime < TWOMINUTES)
			{
				validIncs.add(ONESECOND);
				validIncs.add(TWOSECONDS);
				validIncs.add(FIVESECONDS);
				validIncs.add(TENSECONDS);
				validIncs.add(FIFTEENSECONDS);
				validIncs.add(THIRTYSECONDS);
				validIncs.add(ONEMINUTE);
				validIncs.add(TWOMINUTES);
			}
			else
			{
				validIncs.add(ONEMINUTE);
				validIncs.add(TWOMINUTES);
				validIncs.add(FIVEMINUTES);
				validIncs.add(TENMINUTES);
				validIncs.add(FIFTEENMINUTES);
				validIncs.add(THIRTYMINUTES);
				validIncs.add(ONEHOUR);
				validIncs.add(TWOHOURS);
			}
		}
		return makeXAxisTimeLabels(labelSize, width, startTime, endTime,
				unitLocation, validIncs);
	}

	/**
	 * The caller's unitLocation only chooses the TimeLabelMaker variant. The constructor always
	 * receives TICK, so the title comes from the labeler and is never blanked here.
	 */
	private static AxisLabels makeXAxisTimeLabels(final int labelSize,
			final int width, final long startTime, final long endTime,
			final UnitLocation unitLocation, final List<Integer> validIncs)
	{
		final LabelMaker labeler = TimeLabelMaker.getInstance(unitLocation);
		final IntegerPixelCoordinateTranslator trans = IntegerPixelCoordinateTranslator
				.makeXTranslator(startTime, endTime, width);
		return new AxisLabels(labelSize, width, startTime, endTime, validIncs, labeler, trans, UnitLocation.TICK,
				true);
	}

	public static AxisLabels makeXTimeMinSecLabels(final int labelSize, final int width, final long startTime,
			final long endTime, final UnitLocation unitLocation)
	{
		// Copies timeValidIncs into a new list and labels each tick with its raw millisecond
		// value. unitLocation is passed through, so NONE leaves the title empty.
		final ArrayList<Integer> validIncs = new ArrayList<Integer>(timeValidIncs);
		final IntegerPixelCoordinateTranslator trans = IntegerPixelCoordinateTranslator
				.makeXTranslator(startTime, endTime, width);
		final LabelMaker labeler = new AbstractLabelMaker()
		{
			@Override
			public String getAxisLabel()
			{
				return "Time (UTC)";
			}

			@Override
			public void setTickLabel(final long time)
			{
				append(time);
			}
		};
		return new AxisLabels(labelSize, width, startTime, endTime, validIncs, labeler, trans, unitLocation, true);
	}

	/**
	 * Amplitude axis with steps from 1 to one billion and the wide label spacing; ticks show bare
	 * numbers.
	 */
	public static AxisLabels makeYAmpAxisLabels(final int labelSize, final int height, final long lowerBound,
			final long upperBound)
	{
		final ArrayList<Integer> validIncs = new ArrayList<Integer>();
		validIncs.add(ONE);
		validIncs.add(TWO);
		validIncs.add(FIVE);
		validIncs.add(TEN);
		validIncs.add(TWENTYFIVE);
		validIncs.add(FIFTY);
		validIncs.add(ONEHUNDRED);
		validIncs.add(TWOHUNDRED);
		validIncs.add(FIVEHUNDRED);
		validIncs.add(ONETHOUSAND);
		validIncs.add(TWOTHOUSAND);
		validIncs.add(FIVETHOUSAND);
		validIncs.add(TENTHOUSAND);
		validIncs.add(ONEHUNDREDTHOUSAND);
		validIncs.add(ONEMILLION);
		validIncs.add(ONEBILLION);
		final LabelMaker labeler = new AbstractLabelMaker()
		{
			@Override
			public String getAxisLabel()
			{
				return "Amplitude";
			}

			@Override
			public void setTickLabel(final long value)
			{
				append(value);
			}
		};
		final IntegerPixelCoordinateTranslator trans = IntegerPixelCoordinateTranslator.makeYTranslator(lowerBound,
				upperBound, height);
		return new AxisLabels(labelSize, height, lowerBound, upperBound, validIncs, labeler, trans, UnitLocation.TICK,
				true);
	}

	/**
	 * Uses the same steps and labeler as makeYAmpAxisLabels. Only isBigWindow differs, which
	 * selects the 5-pixel buffer.
	 */
	public static AxisLabels makeYAmpAxisLabelsSmall(final int labelSize, final int height, final long lowerBound,
			final long upperBound)
	{
		final ArrayList<Integer> validIncs = new ArrayList<Integer>();
		validIncs.add(ONE);
		validIncs.add(TWO);
		validIncs.add(FIVE);
		validIncs.add(TEN);
		validIncs.add(TWENTYFIVE);
		validIncs.add(FIFTY);
		validIncs.add(ONEHUNDRED);
		validIncs.add(TWOHUNDRED);
		validIncs.add(FIVEHUNDRED);
		validIncs.add(ONETHOUSAND);
		validIncs.add(TWOTHOUSAND);
		validIncs.add(FIVETHOUSAND);
		validIncs.add(TENTHOUSAND);
		validIncs.add(ONEHUNDREDTHOUSAND);
		validIncs.add(ONEMILLION);
		validIncs.add(ONEBILLION);
		final LabelMaker labeler = new AbstractLabelMaker()
		{
			@Override
			public String getAxisLabel()
			{
				return "Amplitude";
			}

			@Override
			public void setTickLabel(final long value)
			{
				append(value);
			}
		};
		final IntegerPixelCoordinateTranslator trans = IntegerPixelCoordinateTranslator.makeYTranslator(lowerBound,
				upperBound, height);
		return new AxisLabels(labelSize, height, lowerBound, upperBound, validIncs, labeler, trans, UnitLocation.TICK,
				false);
	}

	/**
	 * Degree axis with steps up to 180. With TICK, each label carries a degree sign and the title
	 * is empty. Any other location gives bare numbers and the title Degrees, which the constructor
	 * still blanks for NONE.
	 */
	public static AxisLabels makeYDegreeAxisLabels(final int labelSize, final int height, final int lowestDegree,
			final int highestDegree, final UnitLocation unitLocation)
	{
		final ArrayList<Integer> validIncs = new ArrayList<Integer>();
		validIncs.add(ONE);
		validIncs.add(TWO);
		validIncs.add(FIVE);
		validIncs.add(TEN);
		validIncs.add(THIRTY);
		validIncs.add(FIFTY);
		validIncs.add(NINETY);
		validIncs.add(ONEHUNDREDEIGHTY);
		final LabelMaker labeler;
		if (unitLocation == UnitLocation.TICK)
		{
			labeler = new AbstractLabelMaker()
			{
				@Override
				public String getAxisLabel()
				{
					return ""; // no Axis label in this case
				}

				@Override
				public void setTickLabel(final long degrees)
				{
					append(degrees);
					append('\u00b0'); // degree character
				}
			};
		}
		else
		{
			labeler = new AbstractLabelMaker()
			{
				@Override
				public String getAxisLabel()
				{
					return "Degrees";
				}

				@Override
				public void setTickLabel(final long degrees)
				{
					append(degrees);
				}
			};
		}
		final IntegerPixelCoordinateTranslator trans = IntegerPixelCoordinateTranslator.makeYTranslator(lowestDegree,
				highestDegree, height);
		return new AxisLabels(labelSize, height, lowestDegree, highestDegree, validIncs, labeler, trans, unitLocation,
				true);
	}

	//we are constructing a Y-axis for this case
	public static AxisLabels makeYTimeAxisLabels(final int labelSize, final int height, final long startTime,
			final int numLines, final long timePerLine)
	{
		// Each of the numLines rows gets one label showing its start time, startTime + i *
		// timePerLine.
		return new AxisLabels(labelSize, height, startTime, numLines, timePerLine);
	}

	/**
	 * Millisecond steps in ascending order. The constructor takes the first step that is at least
	 * the needed size, so the order must stay ascending. The static block wraps the list as
	 * unmodifiable.
	 */
	private static final List<Integer> timeValidIncs;

	static
	{
		ArrayList<Integer> validIncs = new ArrayList<Integer>();
		validIncs.add(1);
		validIncs.add(100);
		validIncs.add(ONESECOND);
		validIncs.add(TWOSECONDS);
		validIncs.add(THREESECONDS);
		validIncs.add(FIVESECONDS);
		validIncs.add(TENSECONDS);
		validIncs.add(FIFTEENSECONDS);
		validIncs.add(THIRTYSECONDS);
		validIncs.add(ONEMINUTE);
		validIncs.add(TWOMINUTES);
		validIncs.add(FIVEMINUTES);
		validIncs.add(TENMINUTES);
		validIncs.add(FIFTEENMINUTES);
		validIncs.add(THIRTYMINUTES);
		validIncs.add(ONEHOUR);
		validIncs.add(TWOHOURS);
		validIncs.add(ONEDAY);
		timeValidIncs = Collections.unmodifiableList(validIncs); // make unmodifiable
	}

	/**
	 * Objects built here keep a null axisLabel, because this constructor never assigns it.
	 */
	private AxisLabels(final int labelSize, final int height, final long startTime, final int numLines,
			final long timePerLine)
	{
		// Rows split the height evenly and each label sits mid-row. For example, height 600 with
		// 12 lines gives 50 pixels per row and coordinates 25, 75, 125 and so on.
		final double pixelsPerLine = (double) height / numLines;
		final double firstCoordinate = pixelsPerLine / 2d;
		for (int i = 0; i < numLines; i++)
		{
			final DateFormat format = TimeUtilFns.createDateFormat("HH:mm");
			final String label = format.format(JamaseisCalendar.computeDate(startTime + timePerLine * i));
			final int coordinate = (int) (firstCoordinate + pixelsPerLine * i);
			tickLabels.add(new Label(label, coordinate));
		}
	}

	private AxisLabels(final int labelSize, final int size, final long lowerBound, final long upperBound,
			final List<Integer> validIncs, final LabelMaker labeler,
			final IntegerPixelCoordinateTranslator trans, final UnitLocation unitLocation, final boolean isBigWindow)
	{
		final long range = upperBound - lowerBound;
		double absoluteIncrement = 0d;
		// The divisor is how many labels of labelSize plus buffer fit in size, using integer
		// division. If size is smaller than one label plus its buffer, the divisor is 0 and the
		// long division throws ArithmeticException. Example: range 600000 ms, size 800, labelSize
		// 48, big window: 800 / 80 = 10 labels, so each step must cover at least 600000 / 10 =
		// 60000 ms.
		if (isBigWindow)
		{
			absoluteIncrement = range / (size / (labelSize + STANDARDLABELBUFFER));
		}
		else
		{
			absoluteIncrement = range / (size / (labelSize + SHORTLABELBUFFER));
		}
		// Defaults to the largest step when even it is below what is needed. Otherwise the loop
		// takes the first step not below absoluteIncrement; in the example above, with
		// timeValidIncs, that is ONEMINUTE.
		int increment = validIncs.get(validIncs.size() - 1);
		for (int i = 0; i < validIncs.size(); i++)
		{
			if (absoluteIncrement <= validIncs.get(i))
			{
				increment = validIncs.get(i);
				break;
			}
		}
		// A time labeler must learn the bounds and the chosen step before any tick is formatted.
		// setDisplay fixes which units every label shows and refreshes the title.
		if (labeler instanceof TimeLabelMaker)
		{
			final TimeLabelMaker timeLabeler = (TimeLabelMaker) labeler;
			timeLabeler.setDisplay(lowerBound, upperBound, increment);
		}
		// Starts at the smallest multiple of increment strictly above lowerBound. floorDiv keeps
		// this right for negative values: lowerBound -250 with increment 100 gives (-3 + 1) * 100
		// = -200. A lowerBound that is itself a multiple gets no label, and upperBound is
		// excluded.
		for (long labelValue = (Math.floorDiv(lowerBound, increment) + 1) * increment; labelValue < upperBound; labelValue += increment)
		{
			final String theLabel = labeler.makeTickLabel(labelValue);
			final int theCoordinate = trans.integerToPixel(labelValue);
			// Keeps only coordinates more than labelSize / 2 pixels from both ends of the axis, so
			// no label is centred too close to an edge.
			if (theCoordinate < size - labelSize / 2 && theCoordinate > labelSize / 2)
			{
				tickLabels.add(new Label(theLabel, theCoordinate));
			}
		}
		// The title is empty for NONE. Otherwise the labeler supplies it, and its text may itself
		// be empty.
		axisLabel = "";
		if (unitLocation != UnitLocation.NONE)
		{
			axisLabel = labeler.getAxisLabel();
		}
	}

	public String getAxisLabel()
	{
		return axisLabel;
	}

	/**
	 * Returns the internal list itself, with labels in the order they were created.
	 */
	public Iterable<Label> getTheTickMarks()
	{
		return tickLabels;
	}
}

/*
 * Wraps a JFreeChart line chart in a Swing panel that shows one FFT spectrum in any FftType mode.
 * The constructor styles the chart and builds one dataset, domain axis and range axis per mode up
 * front, stored by ordinal. setType then swaps the matching trio into the plot. The chart is
 * created without a dataset, so nothing is plotted until setType is first called.
 */
package edu.valrotra.epo.jamaseis.fft.ui;

import edu.valrotra.epo.jamaseis.fft.FftData;
import edu.valrotra.epo.jamaseis.fft.FftType;

import java.awt.Color;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class FftChart {
	private final ChartPanel chartPanel;
	private final JFreeChart chart;

	private FftType type;
	/**
	 * Indexed by FftType.ordinal() and sized to the enum, so adding a mode needs no change here.
	 */
	private final XYDataset[] datasetArray = new XYDataset[FftType.values().length];
	private final NumberAxis[] domainAxisArray = new NumberAxis[FftType.values().length];
	private final NumberAxis[] rangeAxisArray = new NumberAxis[FftType.values().length];

	public FftChart(FftData fftData) {
		// Create the chart
		chart = ChartFactory.createXYLineChart(null, null, null, null, PlotOrientation.VERTICAL, false, true, false);

		// Configure the chart's color scheme.
		// Configure the line plot's color scheme.
		XYPlot plot = (XYPlot) chart.getPlot();
		chart.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setBackgroundPaint(Color.white);

		plot.setAxisOffset(new RectangleInsets(5., 5., 5., 5.));
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);

		// Each dataset holds a single series at index 0, so this colours the line in every mode.
		plot.getRenderer().setSeriesPaint(0, Color.black);

		chartPanel = new ChartPanel(chart);

		chartPanel.setFillZoomRectangle(true);
		chartPanel.setMouseWheelEnabled(true);

		// Initialize dataset and axis arrays.
		for (FftType type : FftType.values()) {
			final int index = type.ordinal();

			// All series are computed once here from the same FftData, so switching mode later
			// recomputes nothing.
			datasetArray[index] = new XYSeriesCollection(type.createSeries(fftData));

			domainAxisArray[index] = type.createDomainAxis();
			rangeAxisArray[index] = type.createRangeAxis();
		}
	}

	public Color getBackground() {
		return (Color) chart.getBackgroundPaint();
	}

	public JPanel getPanel() {
		return chartPanel;
	}

	public FftType getType() {
		return type;
	}

	public void setType(FftType type) {
		// type is null until the first call, so the first call always installs a dataset; asking
		// for the current mode again does nothing.
		if (type == this.type) {
			return;
		}

		this.type = type;

		final int index = type.ordinal();
		XYPlot plot = chart.getXYPlot();

		// set the dataset and axes
		plot.setDataset(0, datasetArray[index]);
		plot.setDomainAxis(domainAxisArray[index]);
		plot.setRangeAxis(rangeAxisArray[index]);
	}
}

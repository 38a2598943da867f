/*
 * Shows a row of label/value pairs describing one DataSource and keeps them current by observing
 * that source. The constructor builds six value labels but observes nothing; setDataSource picks
 * the observed source and fills the labels. Each change notification is rerouted through
 * EventQueue.invokeLater to run, which calls setValues on the Swing event thread. Subclasses can
 * add further pairs with addLabels.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.GuiConst;
import edu.valrotra.epo.jamaseis.UI.GuiUtilFns;
import edu.valrotra.epo.jamaseis.common.ConnectionStatus;
import edu.valrotra.epo.jamaseis.common.UtilFns;
import edu.valrotra.epo.jamaseis.streamview.DataSource;

import java.awt.EventQueue;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class SourceInfoPanel extends JPanel implements GuiConst, Observer, Runnable
{
	private static final long serialVersionUID = 1L;

	private DataSource dataSource;
	private final JLabel filter;
	private final JLabel lastValue;
	private final JLabel magValue;
	private final JLabel networkStatus;
	private final JLabel numSamplesValue;
	private final JLabel offset;
	private final String sourceType;

	protected SourceInfoPanel(DataSource dataSource)
	{
		// The type is read once from the constructor's source; a later setDataSource does not
		// change it.
		this.sourceType = dataSource.getSourceType();
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		this.lastValue = addLabels("LAST_VALUE", 11, "UNKNOWN");
		this.networkStatus = addLabels("NETWORK_STATUS", 20, "NONE");
		this.numSamplesValue = addLabels("SAMPLES_COLLECTED", 11, "UNKNOWN");
		this.magValue = addLabels("MAGNIFICATION", 11, "UNKNOWN");
		this.offset = addLabels("OFFSET", 11, "UNKNOWN");
		this.filter = addLabels("FILTER", 20, "UNKNOWN");
	}

	/**
	 * The value label starts with the text for valueKey, or blank when it is null, and is sized
	 * for numChars characters. A title label with a ":  " suffix is added only when titleKey is
	 * given. Glue after each pair spreads the pairs along the row.
	 */
	protected final JLabel addLabels(String titleKey, int numChars, String valueKey)
	{
		JLabel valueLabel;
		if (valueKey != null)
			valueLabel = GuiUtilFns.createLabel(valueKey, "");
		else
			valueLabel = new JLabel();
		GuiUtilFns.setTextWidth(valueLabel, numChars);
		if (titleKey != null)
			add(GuiUtilFns.createLabel(titleKey, ":  "));
		add(valueLabel);
		add(Box.createHorizontalGlue());
		return valueLabel;
	}

	public void clearDataSource()
	{
		if (dataSource == null)
			return;
		dataSource.deleteObserver(this);
		this.dataSource = null;
	}

	protected String getConnectedStatus(boolean b)
	{
		if (b)
			return ConnectionStatus.CONNECTED.getStatus();
		else
			return ConnectionStatus.NOT_CONNECTED.getStatus();
	}

	public DataSource getDataSource()
	{
		return this.dataSource;
	}

	protected String getNetworkStatusText()
	{
		// Reports not connected both when no source is set and when the source has no network
		// connection.
		return this.getConnectedStatus(this.dataSource != null && this.dataSource.isNetworkConnected());
	}

	public String getSourceType()
	{
		return this.sourceType;
	}

	public void run()
	{
		setValues();
	}

	public void setDataSource(DataSource theDataSource)
	{
		// Clearing first detaches the old source so it stops triggering refreshes here.
		// theDataSource must not be null, since addObserver is called on it.
		clearDataSource();
		this.dataSource = theDataSource;
		this.dataSource.addObserver(this);
		setValues();
	}

	protected void setValues()
	{
		// With no source the labels keep the last text shown.
		if (this.dataSource == null)
			return;
		this.networkStatus.setText(getNetworkStatusText());
		this.numSamplesValue.setText(UtilFns.toString(this.dataSource.getNumSamplesCollected()));
		this.lastValue.setText(UtilFns.toString(this.dataSource.getLastValueCollected()));
		this.magValue.setText(UtilFns.toString(this.dataSource.getDataForm().getMagnification()));
		this.offset.setText(UtilFns.toString(this.dataSource.getDataForm().getOffset()));
		this.filter.setText(this.dataSource.getDataForm().getFilterDescriptor().toString());
	}

	public final void update(Observable observable, Object object)
	{
		// Observers are notified on whichever thread notifies them, so the label refresh is
		// deferred to the event thread through run.
		EventQueue.invokeLater(this);
	}
}

/*
 * Shows one slot of a stream view, chosen by index into the StreamModel's source list: a
 * helicorder in the center and, when a source fills the slot, a bottom strip with that source's
 * info panel and a scale button. The panel observes both the model and the options. A SOURCE_ADDED
 * update re-reads the list and then rebinds, clears or keeps the slot; an options change toggles
 * the strip and updates the title font. A popup trigger or the button opens the shared data
 * processing dialog for the bound source, and the panel stays hidden while no source is bound.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.logging.JamaseisLog;
import edu.valrotra.epo.jamaseis.options.JamaseisOptions;
import edu.valrotra.epo.jamaseis.streamview.DataSource;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.Logger;

/**
 * A GUI class which represents a DataSource instance.
 */
public final class SourcePanel extends JPanel implements MouseListener, Observer
{
	private static final Logger logger = JamaseisLog.getLogger(SourcePanel.class);
	private static final long serialVersionUID = 1L;
	private final TitledBorder border;
	private final JButton editSourceButton;
	private final IHelicorder helicorder;
	private volatile DataSource myDataSource;
	private final int myIndex;
	private volatile SourceInfoPanel sourceInfoPanel;
	private volatile String sourceType;
	private StreamModel theModel;
	private final WindowManager windows;
	
	public SourcePanel(int sourceIndex, StreamModel theModel, WindowManager windows)
	{
		JamaseisOptions options = JamaseisOptions.getInstance();
		this.myIndex = sourceIndex;
		this.theModel = theModel;
		this.windows = windows;
		setLayout(new BorderLayout());

		Font titleFont = options.getFontStreamView();
		this.border = new TitledBorder(
			BorderFactory.createEtchedBorder(options.getPanelFGColor(), options.getPanelFGColor()),
			"", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, titleFont, Color.BLUE);
		setBorder(this.border);

		// The helicorder is added once and stays as child 0 for the panel's lifetime; only the
		// bottom strip is replaced.
		this.helicorder = Helicorder.createHelicorder(sourceIndex, theModel);
		add(this.helicorder.getComponent(), BorderLayout.CENTER);
		this.editSourceButton = new JButton(TextHandler.getInstance().get("SCALE_DATA"));
		
		List<DataSource> sources = theModel.getSources();
		// A slot whose index is past the end of the list stays hidden until a SOURCE_ADDED update
		// fills it.
		if (this.myIndex < sources.size())
			setDataSource(sources.get(this.myIndex));
		else
			setVisible(false);

		this.editSourceButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Passing null makes the dialog open next to the button instead of at a mouse
				// position.
				handleEditButtonClicked(null);
			}
		});
		this.editSourceButton.setVisible(options.isStationInfoDisplayed());

		// Observers are registered after the initial binding, so the first display does not wait
		// for a notification.
		theModel.addObserver(this);
		options.addObserver(this);

		addMouseListener(this);
		// The helicorder fills the center and receives mouse events over it, so it needs the same
		// listener for popup clicks there.
		this.helicorder.getComponent().addMouseListener(this);
	}

	private void clearDataSource()
	{
		// Detaches the helicorder and the info panel's observer from the old source. The panel is
		// hidden even when nothing was bound.
		if (this.myDataSource != null)
		{
			this.helicorder.setDataSource(null);
			if (this.sourceInfoPanel != null)
			{
				this.sourceInfoPanel.clearDataSource();
				this.sourceInfoPanel = null;
			}
			this.myDataSource = null;
		}
		setVisible(false);
	}

	private SourceInfoPanel createSourceInfoPanel(DataSource dataSource)
	{
		// Each DataSource supplies its own info panel; null means the type has no panel and is
		// rejected.
		SourceInfoPanel sourceInfoPanel = dataSource.createSourceInfoPanel();
		if (sourceInfoPanel == null)
			throw new IllegalArgumentException("Unsupported data source.");

		// Becomes the border title prefix: with type "TYPE" and source title "ABC" the border
		// reads "TYPE source: ABC".
		this.sourceType = sourceInfoPanel.getSourceType() + " source: ";

		return sourceInfoPanel;
	}

	private void handleEditButtonClicked(MouseEvent e)
	{
		DataSource dataSource = this.myDataSource;
		if (dataSource == null)
		{
			// The warning carries the slot index and, for mouse triggers, the screen position,
			// e.g. "3 [x=120,y=480]"; button clicks log only the index.
			StringBuilder sb = new StringBuilder();
			sb.append(this.myIndex);
			if (e != null)
			{
				sb.append(" [x=");
				sb.append(e.getXOnScreen());
				sb.append(",y=");
				sb.append(e.getYOnScreen());
				sb.append("]");
			}

			logger.warn("handleEditButtonClicked with no data source ({})", sb);
			return;
		}

		// The dialog instance is shared through WindowManager, so it is told which slot and source
		// to edit before it is shown.
		DataProcessingDialog dataProcessingWindow = this.windows.getDataProcessing();
		dataProcessingWindow.setDataSource(this.myIndex, dataSource);
		if (e != null)
			dataProcessingWindow.show(e.getLocationOnScreen());
		else
			dataProcessingWindow.show(this.editSourceButton);
	}

	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mousePressed(MouseEvent e)
	{
		// Both press and release are checked because platforms differ on which event reports the
		// popup trigger.
		if (e.isPopupTrigger())
			handleEditButtonClicked(e);
	}
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
			handleEditButtonClicked(e);
	}

	/**
	 * Index 0 holds the helicorder, added in the constructor. Index 1 is the bottom panel from a
	 * previous call, removed here before a new one is added, also when the slot was emptied since.
	 */
	private void setDataSource(DataSource theSource)
	{
		if (getComponentCount() > 1)
		{
			remove(1);
			validate();
		}

		// clearDataSource hides the panel; it is shown again only once the new strip and title are
		// in place.
		clearDataSource();
		this.myDataSource = theSource;
		theSource.setSourceIndex(this.myIndex);
		this.helicorder.setDataSource(theSource);
		this.sourceInfoPanel = createSourceInfoPanel(theSource);
		JamaseisOptions options = JamaseisOptions.getInstance();
		// The strip follows the station-info option at bind time; later changes arrive through
		// update.
		this.sourceInfoPanel.setVisible(options.isStationInfoDisplayed());
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(this.sourceInfoPanel, BorderLayout.CENTER);
		// The one edit button is reused, so adding it to the new bottom panel moves it out of the
		// previous one.
		bottomPanel.add(this.editSourceButton, BorderLayout.EAST);
		add(bottomPanel, BorderLayout.SOUTH);
		this.border.setTitle(this.sourceType + theSource.getSourceTitle());
		setVisible(true);
	}

	public void update(Observable observable, Object type)
	{
		if (observable instanceof JamaseisOptions)
		{
			// Options changes are ignored while the slot is empty; the next setDataSource reads
			// the current option values itself.
			if (this.myDataSource != null)
			{
				JamaseisOptions options = JamaseisOptions.getInstance();
				this.sourceInfoPanel.setVisible(options.isStationInfoDisplayed());
				this.editSourceButton.setVisible(options.isStationInfoDisplayed());
				
				// Fonts are compared by identity, so any new Font object from the options triggers
				// a title update and repaint.
				if (this.border.getTitleFont() != options.getFontStreamView())
				{
					this.border.setTitleFont(options.getFontStreamView());
					repaint();
				}
			}
		}
		else if (type instanceof StreamModel.updateType)
		{
			StreamModel.updateType updateType1 = (StreamModel.updateType) type;
			// Only SOURCE_ADDED is handled. The slot re-reads its index: if the list has 2 sources
			// and the index is 3 it clears, and if the same source is still there it returns
			// without rebuilding the strip.
			if (updateType1 == StreamModel.updateType.SOURCE_ADDED)
			{
				List<DataSource> sources = this.theModel.getSources();
				if (this.myIndex >= sources.size())
				{
					clearDataSource();
					return;
				}

				DataSource theSource = sources.get(this.myIndex);
				if (theSource == this.myDataSource)
					return;
				setDataSource(theSource);
			}
		}
	}
}

package edu.valrotra.epo.jamaseis.UI.setupwizard.panels;

import edu.valrotra.epo.jamaseis.UI.FileBrowser;
import edu.valrotra.epo.jamaseis.UI.setupwizard.Source;
import edu.valrotra.epo.jamaseis.UI.wizard.WizardPanel;
import edu.valrotra.epo.jamaseis.amaseis.AmaSeisData;
import edu.valrotra.epo.jamaseis.common.ISourceProperties;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.dialog.DialogUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * {@link WizardPanel} class for importing AmaSeis data.
 */
public class AmaSeisImportPanel extends SetupWizardPanel
{

    /**
     * Text displayed for the check button if no AmaSeis data has been found.
     */
    private final String CHECK_DATA_TEXT = TextHandler.getInstance().get("WIZ_AMASEIS_CHECK");

    /**
     * Text displayed for the check button if AmaSeis data was found.
     */
    private final String IMPORT_DATA_TEXT = TextHandler.getInstance().get("WIZ_AMASEIS_IMP");

    /**
     * Text displayed when data is ready to be imported.
     */
    private final String IMPORT_READY_TEXT = TextHandler.getInstance().get("WIZ_AMASEIS_IMP_READY");

    /**
     * AmaSeis data obtained by searching file system
     */
    private final AmaSeisData amaSeisData = new AmaSeisData();

    /**
     * Button which will check or import AmaSeis files depending on the current text
     */
    private final JButton button;

    /**
     * Chooses the AmaSeis directory; its text component shows the directory that was found or
     * chosen, and each change to it starts a new check.
     */
    private final FileBrowser fileBrowser;

    /**
     * Station ID label
     */
    private final JLabel sourceLabel;

    /**
     * The seismometer combo box model
     */
    private final SourceComboBoxModel sourceModel;

    /**
     * The seismometer combo box
     */
    private final JComboBox<Source> sourceSelect;

    /**
     * Text field for displaying status
     */
    private final JTextField statusText;

    /**
     * Panel top text
     */
    private final JLabel topLabel = new JLabel(TextHandler.getInstance().get("WIZ_AMASEIS_IMP_TEXT"));

    /**
     * Constructs an AmaSeisImport page with the given predecessor page and data.
     *
     * @param sources List of seismometers to display
     * @param predecessor the predecessor page
     */
    public AmaSeisImportPanel(List<Source> sources, WizardPanel predecessor)
    {
        super(sources, predecessor, PanelPositionType.INNER);

        this.add(topLabel);

        this.sourceLabel = new JLabel(TextHandler.getInstance().get("STATION_ID") + ":");
        this.add(sourceLabel);

        this.sourceModel = new SourceComboBoxModel(sources);
        this.sourceSelect = new JComboBox<Source>(this.sourceModel);
        this.add(sourceSelect);
        sourceSelect.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                switch (e.getStateChange())
                {
                    case ItemEvent.SELECTED:
                        setSelectedSource(e.getItem());
                        break;
                    case ItemEvent.DESELECTED:
                        setSelectedSource(null);
                        break;
                }
            }
        });
        // Source properties must be set before the check at the end of this constructor, because
        // the default-directory search is skipped while they are null.
        setSelectedSource();

        this.fileBrowser = new FileBrowser(getPanel());
        this.fileBrowser
                .setDirectoriesOnly()
                .setDialogTitle(TextHandler.getInstance().get("WIZ_AMASEIS_CHOOSE_DIR"));

        JTextComponent fileTextComponent = this.fileBrowser.getFileTextComponent();
        this.add(fileTextComponent);
        fileTextComponent.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                processEvent(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                processEvent(e);
            }

            private void processEvent(DocumentEvent e)
            {
                // The check is deferred until the current event has finished, so it does not run
                // inside the document notification.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String text = fileBrowser.getText();
                        // A null or empty path, as left by clearing the field after a failed
                        // default search, starts no check.
                        if ((text != null) && (text.length() != 0))
                        {
                            checkData(new File(text));
                        }
                    }
                });
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                processEvent(e);
            }
        });
        fileTextComponent.setBorder(BorderFactory.createTitledBorder("AmaSeis " + TextHandler.getInstance().get("DIRECTORY")));
        // The field is read-only, so the path changes only through the browse button or through
        // checkData.
        fileTextComponent.setEditable(false);
        this.add(fileBrowser.getBrowseButton());

        this.button = new JButton(CHECK_DATA_TEXT);
        this.add(button);
        this.button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The button label holds the panel's mode: it checks until data is found, then it
                // imports.
                if (button.getText() == CHECK_DATA_TEXT)
                {
                    checkData();
                }
                else
                {
                    importData();
                }
            }
        });

        this.statusText = new JTextField(40);
        this.add(statusText);
        this.statusText.setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("STATUS")));
        this.statusText.setEditable(false);

        // check the default directory for AmaSeis data
        checkData();
    }

    /**
     * Checks for AmaSeis data in the default location and displays the results.
     */
    private final void checkData()
    {
        checkData(null);
    }

    /**
     * Checks for AmaSeis data in the specified location and displays the results.
     *
     * @param dir directory to check or {@code null} if the default directory should be checked
     */
    private final void checkData(File dir)
    {
        File amaSeisDir = null;
        this.statusText.setText(TextHandler.getInstance().get("WIZ_AMASEIS_CHECKING") + "...");
        // check using the specified directory or the default if not specified
        if (AmaSeisDataCheckDialog.execute(this.amaSeisData, dir, getPanel()) != null)
        {
            amaSeisDir = this.amaSeisData.getDirectory();
        }
        // Import is offered only when a directory was found and it holds at least one file.
        if ((amaSeisDir != null) && (this.amaSeisData.getFiles().size() != 0))
        {
            this.button.setText(IMPORT_DATA_TEXT);
            // The path is filled in only after a default search, because an explicit directory
            // already came from this field.
            if (dir == null)
            {
                this.fileBrowser.setText(amaSeisDir.getPath());
            }
            this.statusText.setText(IMPORT_READY_TEXT);
        }
        else
        {
            this.button.setText(CHECK_DATA_TEXT);
            // Null source properties mean no station is selected, so the default search was
            // skipped rather than coming up empty.
            if (this.amaSeisData.getSourceProperties() == null)
            {
                this.statusText.setText(TextHandler.getInstance().get("NO_LOCAL_SOURCES_FOUND"));
            }
            else
            {
                this.statusText.setText(TextHandler.getInstance().get("NO_AMASEIS_DATA_FOUND"));
            }
            if (dir == null)
            {
                // Only a failed default search clears the field, so a directory the user chose
                // stays visible.
                this.fileBrowser.setText(null);
            }
        }
    }

    /**
     * Returns the component which should have focus by default when this panel is displayed.
     *
     * @return component to focus by default when this panel is displayed
     */
    @Override
    public JComponent getFocusDefaultComponent()
    {
        return this.sourceLabel;
    }

    /**
     * Imports AmaSeis data if it is ready and the user confirms, then gets the next panel.
     *
     * @return next panel
     */
    @Override
    public WizardPanel getNext()
    {
        // The status text serves as state here. After an import completes or fails, it no longer
        // equals the ready text, so moving on does not prompt for a second import.
        if (this.IMPORT_READY_TEXT.equals(this.statusText.getText())
                && DialogUtils.showConfirmDialog(getPanel(), this.IMPORT_DATA_TEXT + "?", this.IMPORT_DATA_TEXT, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            // only import if ready and the user wants to import
            importData();
        }

        // An existing successor is reused. A CompletePanel is created only once and recorded with
        // setNext.
        WizardPanel next = super.getNext();

        if (next == null)
        {
            List<Source> sources = getSources();
            next = new CompletePanel(sources, this);
            this.setNext(next);
        }

        return next;
    }

    /**
     * Imports AmaSeis data into SAC files and displays the results.
     */
    private final void importData()
    {
        this.statusText.setText(TextHandler.getInstance().get("IMPORT_IN_PROGRESS") + "...");
        if ((AmaSeisImportDialog.execute(this.amaSeisData, getPanel())) != null)
        {
            // import was completed
            this.button.setEnabled(false);
            this.statusText.setText(TextHandler.getInstance().get("IMPORT_COMPLETED"));
        }
        else
        {
            // the user canceled or an uncaught exception was thrown
            this.statusText.setText(TextHandler.getInstance().get("IMPORT_FAILED"));
        }
    }

    /**
     * Sets the AmaSeisData's source properties to the selected source properties if an item is selected.
     *
     */
    private final void setSelectedSource()
    {
        setSelectedSource(this.sourceModel.getSelectedSource());
    }

    /**
     * Sets the AmaSeisData's source properties to the selected source properties if the selected item is a source.
     *
     * @param item selected combo box item
     */
    private final void setSelectedSource(Object item)
    {
        // A DESELECTED event passes null and clears the source properties. A new Source replaces
        // them only when the converted properties differ.
        if (item instanceof Source)
        {
            ISourceProperties sourceProperties = ((Source)item).convert();
            if (!sourceProperties.equals(this.amaSeisData.getSourceProperties()))
            {
                this.amaSeisData.setSourceProperties(sourceProperties);
            }
        }
        else if (this.amaSeisData.getSourceProperties() != null)
        {
            this.amaSeisData.setSourceProperties(null);
        }
    }
}

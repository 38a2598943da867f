/*
 * Builds the folder, file-name and extension section of a save dialog and turns what the user
 * enters into a `File` that does not exist yet. The constructor lays out three rows in the
 * dialog's items panel, fills the folder field with the user's home folder, or the working folder
 * if home is missing, and wires the browse button to a folder-only chooser. `getSaveFile` joins
 * the folder from `getDirectory`, the name from `getFileNamePrefix`, an optional station suffix
 * and the chosen extension, then adds a counter until the name is free. `setFileName` sets both
 * the field and the fallback name, and `setFileExtensions` decides whether the extension row
 * shows.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.UI.textvalidator.ValidatedTextComponent;
import edu.valrotra.epo.jamaseis.common.IStaChaNetLoc;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.common.TimeUtilFns;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SaveFilePanel implements GuiConst {
    /**
     * Produces zero-padded year_month_day_hourminutesecond text with no separators inside the time
     * part. A `DateFormat` keeps mutable state, so this shared instance is only used inside
     * `getFileName` while holding its lock.
     */
    private static final DateFormat df = TimeUtilFns.createDateFormat("yyyy_MM_dd_HHmmss");

    /**
     * Adds the file name and path section to the GUI.
     */
    public static void addItemsPanel(ComponentsPanel componentsPanel) {
        // Titles the border of the dialog's items panel with the localized FILE_NAME text.
        componentsPanel.addItemsPanel().setBorder(BorderFactory.createTitledBorder(TextHandler.getInstance().get("FILE_NAME")));
    }

    /**
     * Returns the date formatted to include the month, day, year, and time down to the second.
     */
    public static String getFileName(Date startTime) {
        // Callers on different threads would corrupt each other's results from the shared format
        // without this lock.
        synchronized (df) {
            return df.format(startTime);
        }
    }

    /**
     * Sets the save button text for the Save dialog.
     */
    public static void setSaveButtonText(BaseDialog dialog) {
        setSaveButtonText(dialog.getOkButton());
    }

    /**
     * Lets a caller label any OK button as Save, not only the button of a `BaseDialog`.
     */
    public static void setSaveButtonText(JButton okButton) {
        okButton.setText(TextHandler.getInstance().get("SAVE", true));
    }

    /**
     * Used when the name field is blank, or when nothing is left of it once the extension is
     * removed. Each call to `setFileName` replaces it.
     */
    private String defaultFileName = "Untitled";

    /**
     * `getDirectory` returns this same object while the field is blank or still shows exactly this
     * path.
     */
    private final File defaultFolder;
    private final JComboBox<String> fileExtensionComboBox;
    private final JTextField fileNameField;
    private final JFileChooser folderChooser;
    private final JTextField folderNameField;

    public SaveFilePanel(BaseDialog dialog, List<ValidatedTextComponent> validatedTextComponents) {
        final ComponentsPanel componentsPanel;
        GridBagConstraints constraints;
        // Width in columns of both text fields.
        final int numChars = 40;

        folderNameField = ComponentsPanel.createTextField(numChars);
        fileNameField = ComponentsPanel.createTextField(numChars);

        final JButton browseButton = new JButton(TextHandler.getInstance().get("BROWSE\0...", true));

        File folder = new File(System.getProperty("user.home")).getAbsoluteFile();
        if (!folder.exists()) {
            folder = new File(".").getAbsoluteFile();
        }
        defaultFolder = folder;

        final String selectText = TextHandler.getInstance().get("SELECT", true);
        folderChooser = new JFileChooser(folder);
        folderChooser.setDialogTitle(selectText + " " + TextHandler.getInstance().get("FOLDER_NAME", true));
        folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        folderChooser.setApproveButtonText(selectText);

        // The box starts empty and hidden. It only appears once `setFileExtensions` gives it at
        // least one choice.
        fileExtensionComboBox = new JComboBox<>(GuiUtilFns.emptyComboBoxModel());
        fileExtensionComboBox.setVisible(false);

        dialog.setSaveButtonText();

        componentsPanel = dialog.getComponentsPanel();

        //#region Add to panel

        constraints = new GridBagConstraints();

        final JPanel itemsPanel = componentsPanel.getItemsPanel();

        // Row 0 holds the label, the folder field and the browse button. Row 1 holds the label and
        // the file-name field, and row 2 holds the label and the extension box. Only column 1 gets
        // horizontal weight, so the fields stretch and the labels and button keep their size.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        Component labelComponent = componentsPanel.getLabelForComponent("FOLDER_NAME", folderNameField);
        itemsPanel.add(labelComponent, constraints);

        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        itemsPanel.add(folderNameField, constraints);

        constraints.gridx++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.EAST;
        itemsPanel.add(browseButton, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx++;
        constraints.gridx = 0;
        constraints.gridy++;
        labelComponent = componentsPanel.getLabelForComponent("FILE_NAME", fileNameField);
        fileNameField.setToolTipText(TextHandler.getInstance().get("FILE_NAME_NO_EXT_TIP"));
        itemsPanel.add(labelComponent, constraints);

        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        // Spans columns 1 and 2 so the name field lines up with the folder field plus the browse
        // button above it.
        constraints.gridwidth = 2;
        itemsPanel.add(fileNameField, constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        // Goes back to one column for the label of the extension row.
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        labelComponent = componentsPanel.getLabelForComponent("FILE_EXTENSION", fileExtensionComboBox);
        itemsPanel.add(labelComponent, constraints);

        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.gridwidth = 2;
        itemsPanel.add(fileExtensionComboBox, constraints);

        //#endregion

        folderNameField.setText(defaultFolder.getPath());

        //#region Add action listeners

        // Browse button
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // Opens the chooser at the folder typed in the field, or at the default folder if
                // the field is blank.
                final File directory = getDirectory();
                folderChooser.setSelectedFile(directory);

                // A null button text keeps the "Select" text set earlier on the chooser.
                final int goodFile = folderChooser.showDialog(componentsPanel.getPanel(), null);

                if (goodFile == JFileChooser.APPROVE_OPTION) {
                    // The field changes only when the user approves; cancelling leaves the typed
                    // folder as it is.
                    UtilFns.setText(folderNameField, folderChooser.getSelectedFile());
                }
            }
        });

        //#endregion
    }

    /**
     * Returns the File object representing the directory, or the default folder if none is entered.
     */
    private File getDirectory() {
        final String s = folderNameField.getText().trim();
        // Input that is neither blank nor the default path is made absolute, so a relative path
        // resolves against the working folder.
        if (s.isEmpty() || s.equals(defaultFolder.getPath())) {
            return defaultFolder;
        } else {
            return new File(s).getAbsoluteFile();
        }
    }

    /**
     * Returns the selected file extension, or an empty string if none is selected.
     */
    private String getFileExtension() {
        Object selectedItem = fileExtensionComboBox.getSelectedItem();
        // With an empty model there is no selection, so the extension is "". The item is appended
        // as it is, so any dot must be part of the item.
        if (selectedItem == null) {
            selectedItem = "";
        }
        return selectedItem.toString();
    }

    private String getFileNamePrefix() {
        return getFileNamePrefix(fileNameField.getText().trim());
    }

    private String getFileNamePrefix(String fname) {
        // A null or blank name falls back to `defaultFileName`. Otherwise the extension is
        // removed, and the fallback is used again if nothing is left.
        if (fname == null || fname.isEmpty()) {
            fname = defaultFileName;
        } else {
            fname = UtilFns.getFileNameWithoutExtension(fname);
            if (fname.isEmpty()) {
                fname = defaultFileName;
            }
        }
        return fname;
    }

    /**
     * For example, prefix "run", unique id "X" and extension ".csv" give run_X.csv; if that exists
     * the method tries run_X1.csv, run_X2.csv and so on, and returns the first that does not
     * exist. The counter follows the id with no separator, and a null `scnl` adds no suffix. The
     * file is only checked, never created.
     */
    public File getSaveFile(final IStaChaNetLoc scnl) {
        final File directory = getDirectory();
        final String fnamePrefix = getFileNamePrefix() +
         (scnl == null ? "" : "_" + scnl.getUniqueId());
        int append = 1;
        String fileExtension = getFileExtension();
        String fname = fnamePrefix + fileExtension;
        File saveFile;
        if ((saveFile = new File(directory, fname)).exists()) {
            while (true) {
                fname = fnamePrefix + append + fileExtension;
                if (!(saveFile = new File(directory, fname)).exists()) {
                    break;
                }
                append++;
            }
        }
        return saveFile;
    }

    public void setFileExtensions(final String... fileExtensions) {
        final ComboBoxModel<String> model = GuiUtilFns.createComboBoxModel(fileExtensions);
        final int size = model.getSize();
        fileExtensionComboBox.setModel(model);
        // No extensions hide the row. A single extension shows it disabled as a fixed choice, and
        // two or more let the user pick.
        fileExtensionComboBox.setEnabled(size > 1);
        fileExtensionComboBox.setVisible(size != 0);
    }

    public void setFileName(final Date startTime) {
        // Names the file from the start time through `getFileName`.
        setFileName(getFileName(startTime));
    }

    public void setFileName(final String fname) {
        // Sets both the field and the fallback name, so clearing the field later goes back to this
        // name rather than "Untitled".
        final String fnamePrefix = getFileNamePrefix(fname);
        defaultFileName = fnamePrefix;
        fileNameField.setText(fnamePrefix);
    }
}

package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The Class FileBrowser.
 */
public class FileBrowser {

    /** The default number of columns. */
    public static final int DEFAULT_NUM_COLUMNS = 40;

    /**
     * Creates a "Browse..." button.
     * 
     * @return the abstract button
     */
    public static JButton createBrowseButton() {
        // The label is the localized "BROWSE" text with "..." appended.
        return new JButton(TextHandler.getInstance().get("BROWSE") + "...");
    }

    /**
     * Creates a {@link javax.swing.JFileChooser}.
     * 
     * @return the j file chooser
     * @see {@link GuiUtilFns#createFileChooser()}
     */
    public static JFileChooser createFileChooser() {
        return GuiUtilFns.createFileChooser();
    }

    /**
     * Creates a text field.
     * 
     * @return the j text field
     */
    public static JTextComponent createTextComponent() {
        // The 40 columns set only the preferred width. Longer paths can still be typed.
        return new JTextField(DEFAULT_NUM_COLUMNS);
    }

    /**
     * Sets the file chooser to only display and select directories and sets
     * the approve button to "Choose."
     * 
     * @param fileChooser
     *            the file chooser contained in the file browser
     * 
     * @return the JFileChooser that only displays directories
     */
    public static JFileChooser setDirectoriesOnly(JFileChooser fileChooser) {
        // Turning off the accept-all filter leaves the directory filter as the only choice in the
        // dialog.
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(GuiUtilFns.createDirectoriesFileFilter());
        fileChooser.setApproveButtonText(TextHandler.getInstance().get("CHOOSE"));
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /** The browse button. */
    private final AbstractButton browseButton;

    /** The file chooser. */
    private final JFileChooser fileChooser;

    /** The component. */
    private final JTextComponent fileTextComponent;

    /** The parent component. */
    private final Component parent;

    /**
     * Constructs a FileBrower that allows browsing for files.
     * 
     * @param parent
     *            the parent component
     */
    public FileBrowser(Component parent) {
        // Each instance gets its own chooser, button and text field.
        this(parent, createFileChooser(), createBrowseButton(), createTextComponent());
    }

    /**
     * Constructs a FileBrower with customized components.
     * 
     * @param parent
     *            the parent component
     * @param fileChooser
     *            the file chooser contained in the file browser
     * @param button
     *            the "Browse..." button to displays the file chooser
     * @param component
     *            the component that contains the files path to the selected
     *            file from the file chooser
     */
    public FileBrowser(Component parent, JFileChooser fileChooser, AbstractButton button,
            JTextComponent component) {

        this.parent = parent;
        this.fileChooser = fileChooser;
        this.browseButton = button;
        this.fileTextComponent = component;

        final AbstractButton browseButton = button;
        browseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog starts from whatever path is in the text field, so hand-typed paths
                // show up the next time it opens. setSelectedFile is skipped when the two already
                // match.
                File selectedFile = new File(fileTextComponent.getText());
                if (!selectedFile.equals(fileChooser.getSelectedFile())) {
                    fileChooser.setSelectedFile(selectedFile);
                }

                // A null approve text keeps the button text already set on the chooser, such as
                // "Choose" from setDirectoriesOnly.
                int response = fileChooser.showDialog(parent, null);
                if (response == JFileChooser.APPROVE_OPTION) {
                    File newSelectedFile = fileChooser.getSelectedFile();
                    // The field is rewritten only when the choice differs, so cancelling or
                    // confirming the same file leaves the typed text exactly as it was.
                    if (!selectedFile.equals(newSelectedFile)) {
                        fileTextComponent.setText(newSelectedFile.getPath());
                    }
                }
            }
        });
    }

    /**
     * Gets the "Browse..." button.
     * <p>
     * Modifying the button is allowed.
     * 
     * @return the browse button
     */
    public AbstractButton getBrowseButton() {
        return browseButton;
    }

    /**
     * Gets the file chooser.
     * <p>
     * Modifying the file chooser is allowed.
     * 
     * @return the file chooser contained in button
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    /**
     * Gets the text component contains the text to the selected file from the
     * file chooser
     * <p>
     * Modifying the text component is allowed.
     * 
     * @return the text component
     */
    public JTextComponent getFileTextComponent() {
        return fileTextComponent;
    }

    /**
     * Gets the parent component.
     * 
     * @return the parent component of this button
     */
    public Component getParent() {
        return parent;
    }

    /**
     * Returns {@link #getFileTextComponent()}.{@link JTextComponent#getText()}.
     * 
     * @return the text of {@link #getFileTextComponent()}
     */
    public String getText() {
        return fileTextComponent.getText();
    }

    /**
     * Gets the JFileChooser that only displays directories and sets the
     * approved button to "Choose."
     * 
     * @return the JFileChooser that only displays directories
     * @see #setDirectoriesOnly(JFileChooser)
     */
    public JFileChooser setDirectoriesOnly() {
        return setDirectoriesOnly(getFileChooser());
    }

    /**
     * Gets the JFileChooser that only displays files.
     * 
     * @return the JFileChooser that only displays files
     */
    public JFileChooser setFilesOnly() {
        // Only the selection mode changes. A directory filter or approve text set by
        // setDirectoriesOnly stays in place.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        return fileChooser;
    }

    /**
     * Sets {@link #getFileTextComponent()}.{@link JTextComponent#setText(String)
     * setText}.
     * 
     * @param text
     *            the text to be set to {@link #getFileTextComponent()}
     */
    public void setText(String text) {
        fileTextComponent.setText(text);
    }

}

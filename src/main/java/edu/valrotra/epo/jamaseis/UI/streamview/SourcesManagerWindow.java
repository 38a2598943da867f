/*
 * Hosts the source list panel above a standard button row in a dialog with a fixed minimum and
 * preferred size. Other code can call setDisplayAddSource to request that the add-source action
 * runs automatically the next time the dialog is shown. That request is one-shot: the shown
 * listener clears the flag before acting, and resetPanel also clears it. resetPanel rebuilds the
 * content from scratch around the same SourcesManagerPanel after resetting it. Saving and its
 * result are delegated to that panel.
 */
package edu.valrotra.epo.jamaseis.UI.streamview;

import edu.valrotra.epo.jamaseis.UI.JamaseisDialog;
import edu.valrotra.epo.jamaseis.UI.WindowManager;
import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TextHandler;
import edu.valrotra.epo.jamaseis.streamview.StreamModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * Dialog for managing the sources.
 */
public final class SourcesManagerWindow extends JamaseisDialog implements TextConstants {

    private static final long serialVersionUID = 1L;

    /**
     * Used as both preferred and minimum size, so the dialog opens at 732 by 370 and cannot shrink
     * below it.
     */
    private static final Dimension SIZE = new Dimension(732, 370);

    /**
     * Pending one-shot request to open the add-source action on the next componentShown event; set
     * only by setDisplayAddSource.
     */
    private boolean displayAddSource;

    private final SourcesManagerPanel sourcePanel;

    private final WindowManager windows;

    public SourcesManagerWindow(final StreamModel streamModel, final WindowManager windows) {

        // Both sourcePanel and windows must be assigned before initcomponents, which reads them.
        sourcePanel = new SourcesManagerPanel(streamModel, windows);
        this.windows = windows;
        initcomponents();
        setTitle("jAmaseis " + TextHandler.getInstance().get("SOURCES_MANAGER"));
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                if (displayAddSource) {
                    // The flag is cleared before the action runs, so a later showing does not
                    // repeat it unless it is requested again.
                    displayAddSource = false;
                    sourcePanel.addSourceActionPerformed();
                }
            }

        });
        pack();
    }

    /**
     * Shared by the constructor and resetPanel. It creates a fresh button panel each time but
     * reuses the same sourcePanel component.
     */
    private void initcomponents() {
        final SourcesButtonPanel buttons = new SourcesButtonPanel(windows, this);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(sourcePanel.getComponent(), BorderLayout.CENTER);
        mainPanel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
        setPreferredSize(SIZE);
        setMinimumSize(SIZE);
        pack();
    }

    public boolean isSaveSuccessful() {
        return sourcePanel.isSaveSuccessful();
    }

    public void resetPanel() {
        displayAddSource = false;
        // Removes the previous main panel first; otherwise initcomponents would add a second one
        // on top of it.
        getContentPane().removeAll();
        sourcePanel.reset();
        initcomponents();
    }

    public void save() {
        sourcePanel.save();
    }

    public void setDisplayAddSource() {
        displayAddSource = true;
    }
}

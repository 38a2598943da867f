package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TextConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The Class GuiEnabler enables a GUI component depending on the state of
 * another GUI component.
 */
public class GuiEnabler implements TextConstants {

    /**
     * Instantiates a new enabler.
     * 
     * @param current
     *            the current component
     * @param on
     *            other component that this component is listening too
     */
    public GuiEnabler(final AbstractButton current, final AbstractButton on) {
        // When "on" is unselected, "current" is also unchecked, so a dependent option never stays
        // on under a disabled parent.
        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!on.isSelected()) {
                    current.setEnabled(false);
                    current.setSelected(false);
                } else {
                    current.setEnabled(true);
                }
            }
        };

        on.addActionListener(listener);
        // This syncs once at construction with a null event, which the listener never reads. Later
        // programmatic setSelected calls on "on" fire no action event, so they do not re-sync.
        listener.actionPerformed(null);
    }

    /**
     * Instantiates a new gui enabler.
     * 
     * @param label
     *            the optional label
     * @param current
     *            the current
     * @param on
     *            the on
     */
    public GuiEnabler(final JComponent label, final JTextComponent current, final AbstractButton on) {
        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                boolean selected = on.isSelected();

                if (label != null) {
                    label.setEnabled(selected);
                }
                current.setEnabled(selected);

                // Clear the text while disabled
                if (!selected) {
                    // The text is lost, so re-enabling shows an empty field.
                    current.setText("");
                }
            }
        };

        on.addActionListener(listener);
        listener.actionPerformed(null);
    }

    /**
     * Instantiates a new enabler.
     * 
     * @param current
     *            the current
     * @param on
     *            the on
     */
    public GuiEnabler(final AbstractButton current, final JTextComponent on) {
        DocumentListener listener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Insert and remove events route here as well. Every change re-evaluates the full
                // text, and empty text disables and unchecks "current".
                String s = on.getText();
                if (s == null || s.isEmpty()) {
                    current.setEnabled(false);
                    current.setSelected(false);
                } else {
                    current.setEnabled(true);
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
        };

        on.getDocument().addDocumentListener(listener);
        // This is the initial sync, with a null event, so "current" matches the field's starting
        // text.
        listener.changedUpdate(null);
    }
}

package edu.valrotra.epo.jamaseis.UI;

import com.toedter.calendar.JTextFieldDateEditor;

import edu.valrotra.epo.jamaseis.common.TimeConstants;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JTextField;

/**
 * A {@link JTextFieldDateEditor} whose {@link #setDateFormatString(String)} accepts
 * <code>null</code> input to reset the original date pattern.
 */
public class DateTextFieldEditor extends JTextFieldDateEditor implements TimeConstants {

    private static final long serialVersionUID = 1L;

    /**
     * Recorded on the first call, which applies no argument and only captures the formatter's
     * current pattern. A later null argument restores this pattern.
     */
    private String defaultDateFormatString;
    private Dimension preferredSize;

    public DateTextFieldEditor() {
        setHorizontalAlignment(JTextField.CENTER);
    }

    @Override
    public Dimension getPreferredSize() {
        // Computed once and cached. setPreferredSize replaces the cached value.
        if (preferredSize == null) {
            preferredSize = super.getPreferredSize();
        }
        return preferredSize;
    }

    /**
     * Sets the current date format pattern.
     * <p>
     * If the date format pattern specified is <code>null</code>,
     * or any exception occurs attempting to apply the pattern,
     * then the original date format pattern in use is restored.
     */
    @Override
    public void setDateFormatString(String dateFormatString) {
        if (defaultDateFormatString != null) {
            if (dateFormatString == null) {
                dateFormatString = defaultDateFormatString;
            }
            // An unchanged pattern skips the reformatting and resizing below.
            if (dateFormatter.toPattern().equals(dateFormatString)) {
                return; // nothing to do
            }

            if (dateFormatString != null) {
                try {
                    dateFormatter.applyPattern(dateFormatString);
                } catch (Exception ex) {
                    // Restore the previous setting if possible.
                    dateFormatString = defaultDateFormatString;

                    if (dateFormatter.toPattern().equals(dateFormatString)) {
                        return;
                    }
                    try {
                        dateFormatter.applyPattern(dateFormatString);
                    } catch (Exception ignore) {
                        // Give up
                    }
                }
            }
        }

        datePattern = dateFormatter.toPattern();

        if (defaultDateFormatString == null) {
            defaultDateFormatString = datePattern;
        }
        setToolTipText(datePattern);

        // Adjust the size of the GUI.
        setDate(date, false);
        // A fixed sample date sets the width: one day (86,400,000 ms) before the epoch.
        String text = dateFormatter.format(new Date(-86400000L));
        Dimension size = new JTextField(text).getPreferredSize();
        // Adds one average character width, e.g. 100 px for 10 characters gives 110 px.
        size.width += size.width / text.length();
        setPreferredSize(size);
        setMinimumSize(size);
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        this.preferredSize = preferredSize;
        super.setPreferredSize(preferredSize);
    }
}

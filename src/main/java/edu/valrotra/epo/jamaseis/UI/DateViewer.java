/*
 * Shows a date as button text, formatted with the caller's SimpleDateFormat pattern or, if there
 * is none, the locale's medium date format. The formatter is built lazily and cached.
 * updateDateFormat clears the cache, resizes the button to fit a sample date and then redraws the
 * current date. setDate fires "date" property changes only when the date actually changes.
 */
package edu.valrotra.epo.jamaseis.UI;

import com.toedter.calendar.IDateEditor;

import edu.valrotra.epo.jamaseis.common.TextConstants;
import edu.valrotra.epo.jamaseis.common.TimeConstants;
import edu.valrotra.epo.jamaseis.common.UtilFns;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A simple IDateEditor.
 * <p>
 * {@linkplain #setSelectableDateRange(Date, Date)},
 * {@linkplain #setMinSelectableDate(Date)} and
 * {@linkplain #setMaxSelectableDate(Date)} are all no-ops.
 */
public class DateViewer extends JButton implements IDateEditor, TextConstants, TimeConstants {

    private static final long serialVersionUID = 1L;

    /**
     * A cached formatter; null means getDateFormat builds a new one.
     */
    private DateFormat _dateFormat;
    private Date date;
    private String dateFormatString;

    public DateViewer() {
        setHorizontalAlignment(JButton.CENTER);
        updateDateFormat();
    }

    @Override
    public Date getDate() {
        return date;
    }

    protected DateFormat getDateFormat() {
        // An invalid pattern is discarded (set to null), so later calls and getDateFormatString
        // fall back to the locale format.
        if (_dateFormat == null) {
            if (dateFormatString != null) {
                try {
                    _dateFormat = new SimpleDateFormat(dateFormatString);
                } catch (Exception ex) {
                    dateFormatString = null;
                }
            }
            if (_dateFormat == null) {
                Locale locale;
                // Component.getLocale throws when neither this button nor any parent has a locale,
                // so the default locale is used in that case.
                try {
                    locale = getLocale();
                } catch (Exception ex) {
                    locale = Locale.getDefault();
                }
                _dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
            }
        }
        return _dateFormat;
    }

    @Override
    public String getDateFormatString() {
        return dateFormatString;
    }

    @Override
    public Date getMaxSelectableDate() {
        return null;
    }

    @Override
    public Date getMinSelectableDate() {
        return null;
    }

    @Override
    public JComponent getUiComponent() {
        return this;
    }

    @Override
    public void setDate(Date date) {
        Date oldDate = this.date;
        // Returns early when UtilFns.equals reports the same date, so the text is not refreshed
        // and no event is fired.
        if (UtilFns.equals(date, oldDate)) {
            return;
        }
        this.date = date;
        updateText();
        firePropertyChange("date", oldDate, date);
    }

    @Override
    public void setDateFormatString(String dateFormatString) {
        // Setting null returns the display to the locale's medium format, through getDateFormat.
        if (UtilFns.equals(dateFormatString, this.dateFormatString)) {
            return;
        }
        this.dateFormatString = dateFormatString;
        updateDateFormat();
    }

    @Override
    public void setLocale(Locale locale) {
        // The comparison is guarded because getLocale can throw before the button has a parent.
        try {
            if (UtilFns.equals(locale, getLocale())) {
                return;
            }
        } catch (Exception ex) {
            // Ignored
        }
        super.setLocale(locale);
        // An explicit pattern does not depend on the locale, so the formatter is rebuilt only when
        // no pattern is set.
        if (dateFormatString == null) {
            updateDateFormat();
        }
    }

    @Override
    public void setMaxSelectableDate(Date m) {
        // Do nothing
    }

    @Override
    public void setMinSelectableDate(Date m) {
        // Do nothing
    }

    @Override
    public void setSelectableDateRange(Date min, Date max) {
        // Do nothing
    }

    private void updateDateFormat() {
        _dateFormat = null;

        // Change the GUI
        String text = getDateFormat().format(new Date(-86400000L));
        // Formats a date one day before the epoch as sample text so the button is sized for a full
        // formatted date.
        invalidate();
        setText(text);
        // Clearing the stored size first makes getPreferredSize measure the new sample text, not
        // the old size; that measured size is then fixed as both preferred and minimum.
        setPreferredSize(null);
        Dimension size = getPreferredSize();
        setPreferredSize(size);
        setMinimumSize(size);

        // Replaces the sample text with the real date, or with empty text if there is no date.
        updateText();
    }

    private void updateText() {
        String text = "";
        // A null date shows empty text.
        if (date != null) {
            text = getDateFormat().format(date);
        }
        // Sets the text only when it differs, which avoids needless relayout and repaint.
        if (!text.equals(getText())) {
            setText(text);
        }
    }
}

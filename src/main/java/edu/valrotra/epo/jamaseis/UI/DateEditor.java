/*
 * Edits a date with one spinner per requested calendar field, laid out left to right, with date
 * fields before time fields. Each new SpinnerCalendarModel receives the previous model in its
 * constructor, and only the last model is kept for reading and setting the time. Any spinner
 * change fires a "date" property change whose old value is the last reported date. The
 * selectable-range setters are no-ops, and the min and max getters return null.
 */
package edu.valrotra.epo.jamaseis.UI;

import com.toedter.calendar.IDateEditor;

import edu.valrotra.epo.jamaseis.common.TimeConstants;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateEditor extends JPanel implements ChangeListener, IDateEditor, TimeConstants {
    private static final long serialVersionUID = 1L;

    /**
     * Ties each editable part of the date to its java.util.Calendar field constant, which is
     * passed to the spinner model.
     */
    public enum Field {

        YEAR(Calendar.YEAR),
        MONTH(Calendar.MONTH),
        DAY_OF_MONTH(Calendar.DAY_OF_MONTH),
        HOUR_OF_DAY(Calendar.HOUR_OF_DAY),
        MINUTE(Calendar.MINUTE),
        SECOND(Calendar.SECOND),;

        private final int field;

        private Field(int field) {
            this.field = field;
        }

        public int getField() {
            return field;
        }

    }

    /**
     * All six fields. The constructor falls back to this set when it is given null or an empty
     * set.
     */
    public static EnumSet<Field> getFields() {
        return EnumSet.allOf(Field.class);
    }

    public static EnumSet<Field> getFieldsDate() {
        return EnumSet.of(Field.YEAR, Field.MONTH, Field.DAY_OF_MONTH);
    }

    public static EnumSet<Field> getFieldsTime() {
        return EnumSet.of(Field.HOUR_OF_DAY, Field.MINUTE, Field.SECOND);
    }

    /**
     * Only stored and returned; the spinners do not read it.
     */
    private String dateFormatString = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * The last model in the chain; getDate, setDate and the locale calls all go through it.
     */
    private final SpinnerCalendarModel model;
    /**
     * The date from the last event, used as the old value of the next "date" event.
     */
    private Date oldDate;
    private final JSpinner[] spinners;

    public DateEditor() {
        this((EnumSet<Field>)null);
    }

    public DateEditor(EnumSet<Field> fields) {
        if (fields == null || fields.isEmpty()) {
            fields = getFields();
        }
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        SpinnerCalendarModel model = null;
        List<JSpinner> spinnerList = new ArrayList<JSpinner>();

        // Spinners follow the fixed date-then-time order, not the order of the argument. The strut
        // is added only if a date spinner already exists, so {HOUR_OF_DAY, MINUTE} gives two
        // spinners and no gap.
        for (EnumSet<Field> fieldSet : Arrays.asList(getFieldsDate(), getFieldsTime())) {
            if (model != null) {
                add(Box.createHorizontalStrut(10));
            }
            for (Field field : fieldSet) {
                if (fields.contains(field)) {
                    // The set is non-empty and every Field belongs to one of the two groups, so at
                    // least one model is built and model is non-null after the loop.
                    model = new SpinnerCalendarModel(field.getField(), model);
                    JSpinner spinner = createSpinner(model);
                    spinnerList.add(spinner);
                    // Every model in the chain reports to this editor, so a change in any spinner
                    // reaches stateChanged.
                    model.addChangeListener(this);
                    add(spinner);
                }
            }
        }

        spinners = spinnerList.toArray(new JSpinner[spinnerList.size()]);
        this.model = model;
        oldDate = model.getTime();
    }

    private final JSpinner createSpinner(SpinnerModel model) {
        JSpinner spinner = new JSpinner(model);
        JComponent spinnerEditor = spinner.getEditor();
        if (spinnerEditor instanceof JSpinner.DefaultEditor) {
            ((JSpinner.DefaultEditor)spinnerEditor).getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        }
        Dimension size = spinnerEditor.getPreferredSize();
        // Widens the editor by half, truncating; for example, a 41-pixel width becomes 61.
        size.width = (int)(size.width * 1.5);
        spinnerEditor.setPreferredSize(size);
        return spinner;
    }

    private void fireDateChange() {
        Date date = getDate();
        // JComponent does not fire when the old and new values are equal and non-null, so
        // unchanged dates produce no event.
        firePropertyChange("date", oldDate, date);
        oldDate = date;
    }

    @Override
    public Date getDate() {
        return model.getTime();
    }

    @Override
    public String getDateFormatString() {
        return dateFormatString;
    }

    @Override
    public Locale getLocale() {
        return model.getLocale();
    }

    @Override
    public Date getMaxSelectableDate() {
        return null;
    }

    @Override
    public Date getMinSelectableDate() {
        return null;
    }

    public long getTimeInMillis() {
        return model.getTimeInMillis();
    }

    @Override
    public JComponent getUiComponent() {
        return this;
    }

    /**
     * A null date is ignored and the current time is kept.
     */
    @Override
    public void setDate(Date date) {
        if (date != null) {
            setDate(date, true);
        }
    }

    /**
     * Passing false updates the model without an event and leaves oldDate unchanged, so the next
     * event reports the value from before this silent update.
     */
    protected void setDate(Date date, boolean firePropertyChange) {
        model.setTime(date);
        if (firePropertyChange) {
            fireDateChange();
        }
    }

    public void setDateFormatString(String dateFormatString) {
        this.dateFormatString = dateFormatString;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the panel does not disable its children, so each spinner is set explicitly.
        for (JSpinner spinner : spinners) {
            spinner.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setLocale(Locale locale) {
        model.setLocale(locale);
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

    @Override
    public void stateChanged(ChangeEvent e) {
        fireDateChange();
    }

}

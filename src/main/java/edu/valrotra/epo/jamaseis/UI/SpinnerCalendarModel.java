/*
 * Spinner model for one `Calendar` field, such as year, month, day or minute, of a calendar that
 * several models can share so their spinners edit one date and time together. Each model caches
 * its field's number. `Shared.setTime` and `setLocale` call `updateValue` on every registered
 * model, which drops the cache and notifies listeners. `setValue` writes the field into the shared
 * calendar, keeping the day of the month valid when the year or month changes. `fireStateChanged`
 * then pushes the resulting day to the other DATE models before notifying its own listeners.
 * `getValue` shows a display name where `Calendar` has one and a padded number otherwise.
 */
package edu.valrotra.epo.jamaseis.UI;

import edu.valrotra.epo.jamaseis.common.TimeConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractSpinnerModel;

/**
 * The {@code SpinnerCalendarModel} supports a spinner control for viewing a
 * portion of an instance of {@code java.util.Calendar}. Spinner controls allow
 * the user to increment or decrement a value by clicking on the up or down arrow
 * buttons respectively. For example, a "month" spinner control would look like
 * this:
 *
 * <pre>
 * <blockquote>
 * 0x2191 May 0x2193
 * </blockquote>
 * </pre>
 *
 */
public class SpinnerCalendarModel extends AbstractSpinnerModel implements Serializable, TimeConstants {
    /**
     * Holds the calendar, the locale and the list of models. The first model creates it, and
     * models built with that model as `other` join it.
     */
    private static  class Shared implements Serializable {
        private final Calendar calendar;
        private Locale locale = Locale.getDefault();
        private final List<SpinnerCalendarModel> modelList;

        public Shared() {
            calendar = Calendar.getInstance();
            modelList = new ArrayList<>();
        }

        public void addModel(SpinnerCalendarModel model) {
            if (model != null) {
                // Stops the same model from being added, and so notified, twice.
                if (!modelList.contains(model)) {
                    modelList.add(model);
                }
            }
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public Locale getLocale() {
            return locale;
        }

        public Iterable<SpinnerCalendarModel> getModels() {
            return modelList;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
            updateValue();
        }

        public void setTime(Date date) {
            // `date` must not be null.
            setTimeInMillis(date.getTime());
        }

        public void setTimeInMillis(long millis) {
            calendar.setTimeInMillis(millis);
            updateValue();
        }

        public void updateValue() {
            // Each model re-reads its cached number from the calendar and notifies its listeners
            // without writing back.
            for (SpinnerCalendarModel model : getModels()) {
                model.updateValue();
            }
        }
    }

    private static final long serialVersionUID = 1L;
    /**
     * A `Calendar` field constant, fixed at construction. It also picks the number format.
     */
    private final int field;
    private boolean rollover;
    private final Shared shared;

    private int stepSize;
    private int style;
    /**
     * Cached number of the field; null means `getNumber` re-reads it from the calendar.
     */
    private Integer value;
    private final String valueFormat;

    /**
     * A null `other` creates new shared state with the current time and the default locale.
     * Otherwise this model joins the state of `other`. Defaults are rollover on, a step of 1 and
     * the SHORT style.
     */
    public SpinnerCalendarModel(int field, SpinnerCalendarModel other) {
        rollover = true;
        stepSize = 1;
        style = Calendar.SHORT;

        if (other == null) {
            shared = new Shared();
        } else {
            shared = other.getShared();
        }
        shared.addModel(this);

        this.field = field;
        // Years are zero-padded to four digits (987 gives "0987"), month and day get width 2 with
        // spaces (7 gives " 7"), and time fields get two zero-padded digits ("07"). These are only
        // used when `getDisplayName` has no name.
        switch (field) {
            case Calendar.YEAR:
                valueFormat = "%04d";
                break;
            case Calendar.MONTH:
            case Calendar.DATE:
                valueFormat = "%2d";
                break;
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
            case Calendar.SECOND:
                valueFormat = "%02d";
                break;
            default:
                valueFormat = "%d";
                break;
        }
    }

    @Override
    protected void fireStateChanged() {
        // Writes this model's value into the calendar, then reads back the day, which `setValue`
        // may have clamped, and gives it to the other DATE models so their caches match. Their
        // `setValue` does nothing when the day is unchanged, so the push does not repeat.
        getCalendar().set(field, getNumber().intValue());

        final int day = getCalendar().get(Calendar.DATE);
        Object value = day;
        for (SpinnerCalendarModel model : getShared().getModels()) {
            if (model != this && model.getField() == Calendar.DATE) {
                model.setValue(value);
            }
        }

        super.fireStateChanged();
    }

    protected Calendar getCalendar() {
        return getShared().getCalendar();
    }

    public int getField() {
        return field;
    }

    public Locale getLocale() {
        return getShared().getLocale();
    }

    public int getMaximum() {
        // Depends on the other fields. For DATE it is 31 in January and 28 in February of a
        // non-leap year.
        return getCalendar().getActualMaximum(field);
    }

    public int getMinimum() {
        return getCalendar().getActualMinimum(field);
    }

    @Override
    public Object getNextValue() {
        return incrValue(1);
    }

    public Integer getNumber() {
        // Loaded lazily, and again after `updateValue` clears it.
        if (value == null) {
            value = getCalendar().get(field);
        }
        return value;
    }

    @Override
    public Object getPreviousValue() {
        return incrValue(-1);
    }

    protected Shared getShared() {
        return shared;
    }

    public int getStepSize() {
        return stepSize;
    }

    public int getStyle() {
        return style;
    }

    public Date getTime() {
        return getCalendar().getTime();
    }

    public long getTimeInMillis() {
        return getCalendar().getTimeInMillis();
    }

    @Override
    public Object getValue() {
        // `Calendar` gives names for fields such as MONTH (SHORT style gives "May" in an English
        // locale) but none for YEAR or MINUTE, which fall back to `valueFormat`.
        Object value = getCalendar().getDisplayName(field, style, getLocale());
        if (value == null) {
            value = String.format(valueFormat, getNumber());
        }
        return value;
    }

    private Integer incrValue(final int dir) {
        // Worked in long so a large step cannot overflow int. Wrapping goes to the opposite bound,
        // not by the remainder. MINUTE 58 plus a step of 5 is 63, above 59, so the result is 0,
        // not 3. MONTH 0 minus 1 gives 11. With rollover off the result is null, which a spinner
        // takes as no further value.
        long v = (long) getNumber() + (long) stepSize * dir;
        if (v > getMaximum()) {
            if (!rollover) {
                return null;
            }
            v = getMinimum();
        }
        if (v < getMinimum()) {
            if (!rollover) {
                return null;
            }
            v = getMaximum();
        }
        return (int) v;
    }

    public boolean isRollover() {
        return rollover;
    }

    public void setLocale(Locale locale) {
        getShared().setLocale(locale);
    }

    /**
     * Sets the rollover flag.
     *
     * @param rollover new value of the rollover flag
     *
     * @see #isRollover
     */
    public void setRollover(boolean rollover) {
        this.rollover = rollover;
    }

    public void setStepSize(int stepSize) {
        if (stepSize != this.stepSize) {
            this.stepSize = stepSize;
        }
    }

    public void setStyle(int style) {
        this.style = style;
        updateValue();
    }

    public void setTime(Date date) {
        getShared().setTime(date);
    }

    public void setTimeInMillis(long millis) {
        getShared().setTimeInMillis(millis);
    }

    @Override
    public void setValue(Object value) {
        // Only Integers are accepted. An equal value skips all work, including the event.
        if (value == null || !(value instanceof Integer)) {
            throw new IllegalArgumentException("illegal value");
        }
        if (!value.equals(this.value)) {
            this.value = (Integer) value;

            int day = -1;
            // For YEAR and MONTH the day is set to 1 before the change, so a lenient calendar
            // cannot spill into the next month: January 31 moved to February would otherwise roll
            // into March. The old day is then restored but capped at the new month's length, so 31
            // becomes 28 in a non-leap February.
            switch (field) {
                case Calendar.YEAR:
                case Calendar.MONTH:
                    day = getCalendar().get(Calendar.DATE);
                    getCalendar().set(Calendar.DATE, 1);
                    break;
                default:
                    break;
            }

            getCalendar().set(field, this.value);

            if (day >= 0) {
                final int max = getCalendar().getActualMaximum(Calendar.DATE);
                if (day > max) {
                    day = max;
                }
                getCalendar().set(Calendar.DATE, day);
            }
            fireStateChanged();
        }
    }

    private void updateValue() {
        // Calls the superclass notifier directly, skipping this class's override, so a refresh
        // neither writes the value back nor pushes the day to the DATE models.
        value = null;
        getNumber();
        super.fireStateChanged();
    }
}

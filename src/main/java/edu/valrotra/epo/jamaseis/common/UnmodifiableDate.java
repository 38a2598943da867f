/*
 * A Date whose time cannot be changed through setTime: the value is kept in its own final field,
 * getTime returns it, and setTime ignores its argument.
 */
package edu.valrotra.epo.jamaseis.common;

import java.util.Date;

public final class UnmodifiableDate extends Date {
    private static final long serialVersionUID = 1L;

    public static Date unmodifiableDate(Date date) {
        // An UnmodifiableDate is returned as it is; any other Date is copied by its time.
        if (!(date instanceof UnmodifiableDate)) {
            date = new UnmodifiableDate(date.getTime());
        }
        return date;
    }

    public static Date unmodifiableDate(long date) {
        return new UnmodifiableDate(date);
    }

    private final long date;

    private UnmodifiableDate(long date) {
        super(date);
        this.date = date;
    }

    @Override
    public long getTime() {
        return date;
    }

    @Override
    public void setTime(long time) {
    }
}

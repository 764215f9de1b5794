/*
 * Stand-in for the CalendarView library (com.haibin.calendarview), which no registry serves: one
 * day shown by a CalendarView (year, month 1..12, day of month). Days compare by date.
 */
package com.haibin.calendarview;

import java.io.Serializable;

public final class Calendar implements Comparable<Calendar>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These parts are read only inside this package; the library's Calendar exposes them through
     * public getYear, getMonth and getDay.
     */
    final int year;
    final int month;
    final int day;

    /** The day {@code year-month-day}; out-of-range parts roll over (month 13 is next January). */
    static Calendar of(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Midnight at the start of this day, in the default time zone. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    private int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public int compareTo(Calendar other) {
        return Integer.compare(key(), other.key());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, month, day);
    }
}

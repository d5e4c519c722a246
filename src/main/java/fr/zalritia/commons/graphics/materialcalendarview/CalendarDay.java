/*
 * An immutable day (year, Calendar's 0-based month, day of month) built from a Calendar, from a
 * Date in the default time zone, or from raw numbers. equals and hashCode compare only these three
 * numbers, so two times on the same date give equal days.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * A day (year, month, day of month), whatever the time.
 */
public final class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Calendar calendar) {
        // A null Calendar gives null instead of throwing.
        return calendar == null ? null : new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return from(calendar);
    }

    /**
     * The values are stored as given, without checks; the month follows Calendar's 0-based
     * numbering to match the other factories.
     */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * Midnight of the day.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so the hours, minutes, seconds and milliseconds of the result
        // are all 0.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Example: year 10, month 3, day 7 gives (1000 + 3) * 100 + 7 = 100307. Since months and
        // days stay under 100, different days give different codes.
        return (year * 100 + month) * 100 + day;
    }
}

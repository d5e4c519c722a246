/*
 * Date helpers built on a fresh Calendar per call, in the default time zone and locale. They give
 * day bounds, field offsets, current date parts and the period boundaries used by statistics. Each
 * getAll* method places a Calendar at the start of a period, then steps adds one unit at a time
 * and returns count + 1 dates, so each sub-period lies between two consecutive entries. MyDate and
 * TimeEstimator are small value and timing helpers.
 */
package fr.zalritia.core.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Calculs de dates : bornes des journées, décalages, découpages pour les statistiques.
 */
public class DateUtils {

    /**
     * A new instance every time, so callers never share or disturb each other's calendar state.
     */
    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static Calendar getCalendarForFisrtHourOfTheDay(Date date) {
        Calendar c = calendar(date);
        // Setting HOUR_OF_DAY rather than HOUR ignores the AM/PM field, so an afternoon time also
        // drops to 00:00.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** 00:00:00.000 du jour de date. */
    public static Date getDateAtFirstHourOfDay(Date date) {
        return getCalendarForFisrtHourOfTheDay(date).getTime();
    }

    /** 23:59:59.999 du jour de date. */
    public static Date getDateAtLastHourOfDay(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    /** 23:59:59.000 du jour de date. */
    public static Date getDateAtLastSecondOfDay(Date date) {
        // Reuses the end-of-day time and only clears the milliseconds.
        Calendar c = calendar(getDateAtLastHourOfDay(date));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = calendar(date);
        // Calendar.add keeps smaller fields valid, so adding one month to a 31st lands on the last
        // day of a shorter month; negative amounts go back in time.
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addDayToDate(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addWeekToDate(Date date, int weeks) {
        return add(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    public static Date addMonthToDate(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYearToDate(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = calendar(d1);
        Calendar c2 = calendar(d2);
        // Compares year and day of year in the default time zone, so the same two instants could
        // fall on different days in another zone.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Mois courant, de 1 à 12. */
    public static int getCurrentMonth() {
        // Calendar.MONTH counts from 0.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Début de chacune des 24 heures du jour de date. */
    public static List<Date> getAllDateHoursOfDay(Date date) {
        // steps returns 25 dates: the start of each hour, plus midnight of the next day.
        return steps(getCalendarForFisrtHourOfTheDay(date), Calendar.HOUR_OF_DAY, 24);
    }

    /** Début de chacun des 7 jours de la semaine (du lundi) de date. */
    public static List<Date> getAllDaysOfWeekForStats(Date date) {
        Calendar c = getCalendarForFisrtHourOfTheDay(date);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day, setting DAY_OF_WEEK stays within that week, so a Sunday
        // goes back six days to its Monday instead of forward.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return steps(c, Calendar.DAY_OF_MONTH, 7);
    }

    /** Début de chacun des jours du mois de date. */
    public static List<Date> getAllDaysOfMonthForStats(Date date) {
        Calendar c = getCalendarForFisrtHourOfTheDay(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1 is set first so getActualMaximum reads this month; a 30-day month yields 31 dates,
        // the last being the first of the next month.
        return steps(c, Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Début de chacun des 3 mois du trimestre de date. */
    public static List<Date> getAllMonthOfTrimestre(Date date) {
        Calendar c = getCalendarForFisrtHourOfTheDay(date);
        // Day 1 is set before the month changes, so a 31st cannot overflow into the month after
        // the target.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Rounds the 0-based month down to a multiple of 3: August (7) gives 7 - 1 = 6, which is
        // July.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) - c.get(Calendar.MONTH) % 3);
        return steps(c, Calendar.MONTH, 3);
    }

    /** Début de chacun des 12 mois de l'année de date. */
    public static List<Date> getAllMonthOfYearForStats(Date date) {
        Calendar c = getCalendarForFisrtHourOfTheDay(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        return steps(c, Calendar.MONTH, 12);
    }

    /** The starts of count periods, then the end of the last one (the statistics read each period between two dates). */
    private static List<Date> steps(Calendar start, int field, int count) {
        List<Date> dates = new ArrayList<>(count + 1);
        for (int i = 0; i <= count; i++) {
            // start is moved forward in place, so the caller's Calendar ends one unit past the
            // last returned date.
            dates.add(start.getTime());
            start.add(field, 1);
        }
        return dates;
    }

    /** Année, mois (1 à 12) et jour d'une date. */
    public static class MyDate {
        public final int year;
        public final int month;
        public final int day;

        public MyDate(Date date) {
            Calendar c = calendar(date);
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Estimation de la durée d'un traitement : temps écoulé depuis start(), durée totale estimée
     * (-1 avant estimate) d'après l'avancement done / total.
     */
    public static class TimeEstimator {
        private long start;
        /**
         * -1 means no estimate yet; start() resets it.
         */
        private long estimated = -1;

        public void start() {
            start = System.currentTimeMillis();
            estimated = -1;
        }

        public long time() {
            return System.currentTimeMillis() - start;
        }

        public void estimate(long done, long total) {
            // Skipped while done is 0, which avoids dividing by zero.
            if (done > 0) {
                // Scales elapsed time by total / done, multiplying first to keep integer
                // precision: 30000 ms for 10 of 40 items gives 120000 ms, and remains() then gives
                // 90000 ms.
                estimated = time() * total / done;
            }
        }

        public long estimated() {
            return estimated;
        }

        /** Temps restant estimé (ms), ou -1. */
        public long remains() {
            // Clamped at 0 once the work runs past the estimate.
            return estimated < 0 ? -1 : Math.max(0, estimated - time());
        }

        public static String toString(long millis) {
            if (millis < 0) {
                return "?";
            }
            long seconds = millis / 1000;
            // Whole seconds only: 125400 ms gives "2min5s".
            return (seconds / 60) + "min" + (seconds % 60) + "s";
        }
    }
}

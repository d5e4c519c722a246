/*
 * Turns dates into the texts shown to the user, and reads back the texts stored in the database.
 * Parsing goes through StringToDate, which tries the full database form and then the day alone.
 * Every display method builds on getDisplayableDate and getDisplayableTime, and all of them give
 * an empty string for a null or unreadable date instead of throwing.
 */
package fr.zalritia.core.display;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as shown to the user.
 */
public class LMBDateDisplay {

    /**
     * Date of a database text ("yyyy-MM-dd HH:mm:ss", or the day alone); null when unreadable.
     */
    public static Date StringToDate(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            // parse reads from the start and ignores any trailing text. A text holding only the
            // day fails here and is retried with the day-only format below.
            return LMBDateFormatters.getFormatterForRequest().parse(date);
        } catch (ParseException e) {
            try {
                return LMBDateFormatters.getFormatterForRequest(true).parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static String getDisplayableDate(Date date) {
        return getDisplayableDate(date, false);
    }

    /**
     * "31/05/2024", or "31/05/24" when shortYear.
     */
    public static String getDisplayableDate(Date date, boolean shortYear) {
        if (date == null) {
            return "";
        }
        // Built anew on each call, as SimpleDateFormat is not thread safe; the day comes first,
        // then the month and year.
        return new SimpleDateFormat(shortYear ? "dd/MM/yy" : "dd/MM/yyyy", Locale.FRANCE).format(date);
    }

    /**
     * Re-formats a date given in the Date.toString form (or the database form) with formatter.
     */
    public static String getDisplayableDate(SimpleDateFormat formatter, String date) {
        if (date == null) {
            return "";
        }
        Date d;
        try {
            // The Date.toString form uses English day and month names and a zone name, hence
            // Locale.US. When that fails, the database forms are tried, and a text matching none
            // gives an empty string.
            d = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
        } catch (ParseException e) {
            d = StringToDate(date);
        }
        return d == null ? "" : formatter.format(d);
    }

    /**
     * Database date text shown as "31/05/2024".
     */
    public static String getDisplayableDateFormatted(String date) {
        return getDisplayableDate(StringToDate(date), false);
    }

    public static String getDisplayableTime(Date date) {
        return getDisplayableTime(date, false);
    }

    /**
     * "14:03", with seconds when withSeconds.
     */
    public static String getDisplayableTime(Date date, boolean withSeconds) {
        if (date == null) {
            return "";
        }
        // These formatters have no time zone set, so the device's default zone applies.
        return (withSeconds ? LMBDateFormatters.getFullTimeFormatter() : LMBDateFormatters.getTimeFormatter()).format(date);
    }

    public static String getDisplayableDateAndTime(String date) {
        return getDisplayableDateAndTime(StringToDate(date), false);
    }

    /**
     * "31/05/2024 14:03", with seconds when withSeconds.
     */
    public static String getDisplayableDateAndTime(Date date, boolean withSeconds) {
        if (date == null) {
            return "";
        }
        // Day and time are joined by one space, and the time shows seconds only when asked.
        return getDisplayableDate(date, false) + " " + getDisplayableTime(date, withSeconds);
    }

    /**
     * "31/05/2024 14:03", only the day when dateOnly.
     */
    public static String getDateAsStr(Date date, boolean dateOnly) {
        // Never shows seconds.
        return dateOnly ? getDisplayableDate(date, false) : getDisplayableDateAndTime(date, false);
    }
}

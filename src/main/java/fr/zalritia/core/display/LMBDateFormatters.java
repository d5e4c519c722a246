/*
 * Gathers the date patterns of the application; each method returns a fresh formatter built on
 * Locale.FRANCE. The request patterns match the texts stored in the database, and they are also
 * what LMBDateDisplay.StringToDate parses.
 */
package fr.zalritia.core.display;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Date formats of the application. Each call returns a new formatter (SimpleDateFormat is not
 * thread safe).
 */
public class LMBDateFormatters {

    /**
     * Shared by the SimpleDateFormat and DateTimeFormatter versions, so both read and write the
     * same database text.
     */
    public static final String REQUEST_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String REQUEST_DATE = "yyyy-MM-dd";

    /**
     * Format of the dates stored in the database: "2024-05-31 14:03:00".
     */
    public static SimpleDateFormat getFormatterForRequest() {
        return getFormatterForRequest(false);
    }

    /**
     * Same as getFormatterForRequest, the day only ("2024-05-31") when dateOnly.
     */
    public static SimpleDateFormat getFormatterForRequest(boolean dateOnly) {
        return new SimpleDateFormat(dateOnly ? REQUEST_DATE : REQUEST_DATE_TIME, Locale.FRANCE);
    }

    public static DateTimeFormatter getDateTimeFormatterForRequest() {
        // DateTimeFormatter is immutable and thread safe, unlike the SimpleDateFormat ones here,
        // though a new one is still built on each call.
        return DateTimeFormatter.ofPattern(REQUEST_DATE_TIME, Locale.FRANCE);
    }

    public static SimpleDateFormat getDateFormatter() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
    }

    public static SimpleDateFormat getTimeFormatter() {
        return new SimpleDateFormat("HH:mm", Locale.FRANCE);
    }

    public static SimpleDateFormat getFullTimeFormatter() {
        return new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);
    }

    public static SimpleDateFormat getDateAndTimeFormatter() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
    }

    /**
     * "31/05/2024 à 14:03", with seconds when withSeconds.
     */
    public static SimpleDateFormat getFrenchDateAndTimeFormatter(boolean withSeconds) {
        // The quoted à is printed as a literal, not read as a pattern letter.
        return new SimpleDateFormat(withSeconds ? "dd/MM/yyyy 'à' HH:mm:ss" : "dd/MM/yyyy 'à' HH:mm", Locale.FRANCE);
    }

    /**
     * Date printed on cheques.
     */
    public static SimpleDateFormat getCheckDateFormatter() {
        // Two-digit year, unlike getDateFormatter.
        return new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
    }
}

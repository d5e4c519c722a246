/*
 * The calendar calls this when a day is tapped, passing true for selected.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}

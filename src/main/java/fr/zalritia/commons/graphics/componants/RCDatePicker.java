/*
 * Attaches a click listener to the text field that opens a DatePickerDialog on today's date. The
 * picked date is set to midnight, written in the field with LMBDateFormatters and passed to the
 * listener. The constructor does all the work, so the object need not be kept.
 */
package fr.zalritia.commons.graphics.componants;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.TextView;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.display.LMBDateFormatters;

import java.util.Calendar;
import java.util.Date;

/**
 * Tapping the text field opens a date picker; the date chosen is written in the field and given to
 * the listener.
 */
public class RCDatePicker {

    public interface OnDateSelected {
        void onDateSelected(Date date);
    }

    public RCDatePicker(final Activity activity, final TextView field, final OnDateSelected listener) {
        field.setOnClickListener(v -> {
            Calendar now = Calendar.getInstance();
            // Style 0 lets the dialog take the activity's theme; the style from RCCommons is used
            // only when an app theme is set.
            int style = RCCommons.getAppTheme() != null ? RCCommons.getDatePickerStyle() : 0;
            new DatePickerDialog(activity, style, (picker, year, month, day) -> {
                Calendar chosen = Calendar.getInstance();
                // The month arrives 0-based, as Calendar expects. Milliseconds keep the value that
                // getInstance gave them.
                chosen.set(year, month, day, 0, 0, 0);
                Date date = chosen.getTime();
                field.setText(LMBDateFormatters.getDateFormatter().format(date));
                listener.onDateSelected(date);
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        });
    }
}

/*
 * Draws one month as a seven-column grid: a title, Monday-to-Sunday weekday labels, blank cells up
 * to the first weekday, then one cell per day. Every change (arrow tap, selection, new decorator,
 * day tap) rebuilds the whole grid through refresh(). The month field is the shared state: it
 * always holds day 1 of the shown month, and refresh() reads the first weekday from it. Tapping a
 * day stores it as selected, tells the listener and redraws, so the highlight moves.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.RCCommons;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar (Monday first) with arrows to the previous and next months; tapping a day
 * selects it, decorators change the look of chosen days.
 */
public class MaterialCalendarView extends LinearLayout {

    private final TextView title;
    private final GridLayout grid;
    /**
     * Kept on day 1 of the shown month, so refresh() can read the month's first weekday from it.
     * Adding a month from day 1 also never clamps.
     */
    private final Calendar month = Calendar.getInstance();
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    /**
     * May be null; then no cell is highlighted.
     */
    private CalendarDay selectedDate;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        previous.setOnClickListener(v -> {
            month.add(Calendar.MONTH, -1);
            refresh();
        });
        next.setOnClickListener(v -> {
            month.add(Calendar.MONTH, 1);
            refresh();
        });
        // Must come before the first refresh(), because the grid offset is computed from this
        // date's weekday.
        month.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    public void setSelectedDate(CalendarDay date) {
        selectedDate = date;
        if (date != null) {
            // Shows the selected date's month; a null date keeps the current month and only clears
            // the highlight.
            month.set(date.getYear(), date.getMonth(), 1);
        }
        refresh();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /**
     * Rebuilds at once so the new decorator applies to the visible days; each added decorator
     * costs one full rebuild.
     */
    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        refresh();
    }

    /**
     * Called only on a day tap, not by setSelectedDate().
     */
    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        // Month names come from the default locale.
        title.setText(new DateFormatSymbols().getMonths()[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR));
        // All cells are recreated on every call; no views are reused.
        grid.removeAllViews();
        // getShortWeekdays() is indexed by the Calendar constants (index 0 is unused), so the
        // order array picks Monday through Sunday.
        String[] days = new DateFormatSymbols().getShortWeekdays();
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int d : order) {
            grid.addView(cell(days[d]));
        }
        Calendar day = (Calendar) month.clone();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Adding 5 modulo 7 makes Monday 0 and
        // Sunday 6. For example, a month starting on Wednesday (4) gives 9 % 7 = 2 blank cells.
        int offset = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < offset; i++) {
            grid.addView(cell(""));
        }
        // Days in this month, e.g. 29 for a leap February.
        int max = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= max; i++) {
            day.set(Calendar.DAY_OF_MONTH, i);
            // Final so the click listener below keeps this cell's own day.
            final CalendarDay calendarDay = CalendarDay.from(day);
            TextView cell = cell(String.valueOf(i));
            SpannableString text = new SpannableString(String.valueOf(i));
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(calendarDay)) {
                    // A new facade for each decorator and day, so spans never leak between
                    // decorators or days. The spans of several matching decorators stack on the
                    // same text.
                    DayViewFacade facade = new DayViewFacade();
                    decorator.decorate(facade);
                    for (Object span : facade.getSpans()) {
                        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            cell.setText(text);
            // The highlight also needs the app theme to be set; otherwise the selected day looks
            // like the others.
            if (calendarDay.equals(selectedDate) && RCCommons.getAppTheme() != null) {
                cell.setBackgroundColor(ContextCompat.getColor(getContext(), RCCommons.getColor()));
            }
            // Tapping stores the day and reports it with selected=true. The rebuild then moves the
            // highlight; the shown month stays the same.
            cell.setOnClickListener(v -> {
                selectedDate = calendarDay;
                if (listener != null) {
                    listener.onDateSelected(this, calendarDay, true);
                }
                refresh();
            });
            grid.addView(cell);
        }
    }

    /**
     * Width 0 with column weight 1 makes the seven columns share the width equally. The 10 is in
     * dp, e.g. density 2 gives 20 px of padding.
     */
    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        cell.setLayoutParams(params);
        return cell;
    }
}

/*
 * Shows the calendar panel of the order screen and reports the picked date through the shared
 * OnDataRefresh callback. initView inflates the layout, enables the map button only outside
 * takeaway mode, and selects today. Each new selection colors the previous day black and the new
 * day white by adding decorators, then sends SELECTED_DATE with the date. Incoming refresh data is
 * ignored.
 */
package fr.zalritia.airkitchen.tablet.commandes;

import android.app.Activity;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.materialcalendarview.CalendarDay;
import fr.zalritia.commons.graphics.materialcalendarview.DayViewDecorator;
import fr.zalritia.commons.graphics.materialcalendarview.DayViewFacade;
import fr.zalritia.commons.graphics.materialcalendarview.MaterialCalendarView;
import fr.zalritia.commons.graphics.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Date;

public class CommandeCalendarFragment extends LMBRefreshFragments {

    /**
     * Codes sent to the owner: GO_TO_MAP with no data, SELECTED_DATE with a java.util.Date.
     */
    public static final int GO_TO_MAP = 414;
    public static final int SELECTED_DATE = 643;

    private MaterialCalendarView calendarView;

    /**
     * The day currently drawn as selected, kept so its color can be reset on the next selection.
     */
    private CalendarDay selectedDay;

    private View.OnClickListener onClickMap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDataRefresh.onDataRefresh(new LMBRefreshData(GO_TO_MAP));
        }
    };

    private boolean modeEmporter = false;

    public CommandeCalendarFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, boolean modeEmporter) {
        super(activity, container, onDataRefresh);
        this.modeEmporter = modeEmporter;
    }

    @Override
    public View initView() {
        View layout =  activity.getLayoutInflater().inflate(R.layout.comande_calendar_fragment, container,false);
        calendarView = layout.findViewById(R.id.commande_calendar);
        View toMap = layout.findViewById(R.id.calendar_to_map);
        // Only outside takeaway mode is the map button made visible and wired, since only delivery
        // mode builds a map panel.
        if(!modeEmporter){
            toMap.setVisibility(View.VISIBLE);
            toMap.setOnClickListener(onClickMap);
        }
        initCalendar();
        return layout;
    }

    @Override
    public void refresh(LMBRefreshData data) {

    }

    /**
     * Starts on today so the panel matches the owner's initial date.
     */
    private void initCalendar(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        selectedDay = CalendarDay.from(cal);
        calendarView.setSelectedDate(selectedDay);
        calendarView.addDecorator(new SelectDayDecorator(selectedDay));

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Deselection events are ignored; on a selection the old day gets a black
                // decorator before selectedDay moves to the new day, which gets a white one.
                if(selected){
                    calendarView.addDecorator(new UnselectDayDecorator(selectedDay));
                    selectedDay = date;
                    calendarView.addDecorator(new SelectDayDecorator(date));
                    onDataRefresh.onDataRefresh(new LMBRefreshData(SELECTED_DATE, date.getDate()));
                }

            }
        });
    }

    /**
     * Colors the text of the day equal to its date white; a null date matches no day.
     */
    public class SelectDayDecorator implements DayViewDecorator {

        private CalendarDay date;

        SelectDayDecorator(CalendarDay date) {
            this.date = date;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return date != null && day.equals(date);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blanc)));
        }
        public void setDate(Date date) {
            this.date = CalendarDay.from(date);
        }
    }

    /**
     * Same matching rule, but colors the day black to undo an earlier selection.
     */
    public class UnselectDayDecorator implements DayViewDecorator {

        private CalendarDay date;

        UnselectDayDecorator(CalendarDay date) {
            this.date = date;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return date != null && day.equals(date);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.noir)));
        }

        public void setDate(Date date) {
            this.date = CalendarDay.from(date);
        }
    }

    @Override
    public Integer getIdFragment() {
        return null;
    }
}

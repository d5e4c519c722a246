/*
 * Collects the spans one decorator adds for one day; the calendar then reads them back and lays
 * each over the whole day number.
 */
package fr.zalritia.commons.graphics.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * What a decorator may change on a day: spans over its number.
 */
public class DayViewFacade {

    private final List<Object> spans = new ArrayList<>();

    public void addSpan(Object span) {
        spans.add(span);
    }

    List<Object> getSpans() {
        return spans;
    }
}

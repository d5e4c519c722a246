/*
 * Turns a chart value into the text that is drawn. The charts pass the value as a BigDecimal built
 * from Float.toString, the entry, 0 as the set index and their view port.
 */
package fr.zalritia.commons.charting.formatter;

import fr.zalritia.commons.charting.data.Entry;
import fr.zalritia.commons.charting.utils.ViewPortHandler;

import java.math.BigDecimal;

/**
 * Text drawn for a value of the chart.
 */
public interface IValueFormatter {
    String getFormattedValue(BigDecimal value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}

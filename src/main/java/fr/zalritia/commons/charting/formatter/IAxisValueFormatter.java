/*
 * Turns an axis position into label text; AxisBase passes itself as the axis, and BarChart asks
 * once per bar.
 */
package fr.zalritia.commons.charting.formatter;

import fr.zalritia.commons.charting.components.AxisBase;

/**
 * Text of an axis label at that position.
 */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}

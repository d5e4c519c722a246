/*
 * Value-text settings shared by bar and pie data: an optional formatter, the text size in dp and
 * the colour. Without a formatter, the charts print the float with String.valueOf. BarChart uses
 * the size as is, and PieChart draws it at 0.6 of the size.
 */
package fr.zalritia.commons.charting.data;

import android.graphics.Color;

import fr.zalritia.commons.charting.formatter.IValueFormatter;

/**
 * How the values of a chart are written on it.
 */
public abstract class ChartData {

    private IValueFormatter valueFormatter;
    private float valueTextSize = 12f;
    private int valueTextColor = Color.BLACK;

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}

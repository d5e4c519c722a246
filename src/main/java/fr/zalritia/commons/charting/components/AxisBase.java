/*
 * Holds the settings shared by both axes: an optional label formatter, granularity, label count,
 * grid and label switches, optional fixed bounds and a list of limit lines. BarChart reads the x
 * axis's bounds and formatter and draws the left axis's limit lines. Setters only store values;
 * the chart reads them on its next draw.
 */
package fr.zalritia.commons.charting.components;

import fr.zalritia.commons.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its range, its labels and the limit lines drawn across the chart.
 */
public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private float granularity = 1f;
    private int labelCount = 6;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    /**
     * The bounds are boxed so that null means no bound is set; once set, no method here clears
     * them.
     */
    private Float axisMinimum;
    private Float axisMaximum;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Label of a value: the formatter's text, else the value itself.
     */
    public String getFormattedLabel(float value) {
        // Without a formatter the value is cast to int, which truncates toward zero: 2.7 gives "2"
        // and -0.5 gives "0".
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf((int) value);
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabels() {
        return drawLabels;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    /**
     * Returns the live list, so changes made through it change the lines the chart draws.
     */
    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}

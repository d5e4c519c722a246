/*
 * One series of bars with a label and a single fill colour, grey until setColor is called. The
 * entry list is kept as given and read on every draw, so later changes to it show on the next
 * redraw. BarChart uses the entries and the colour of each series.
 */
package fr.zalritia.commons.charting.data;

import android.graphics.Color;

import fr.zalritia.commons.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int color = Color.GRAY;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

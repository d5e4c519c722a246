/*
 * Holds the slices of one pie with their colour list, the gap between slices in degrees and a
 * draw-values switch. Colours are taken by index modulo the list size, so three colours over five
 * slices give colours 0, 1, 2, 0, 1. The list starts with grey, so an unconfigured set draws every
 * slice grey.
 */
package fr.zalritia.commons.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie and their colours (used in turn).
 */
public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    /**
     * Angular gap in degrees, shared out around each slice by PieChart.
     */
    private float sliceSpace = 0f;
    private float selectionShift = 0f;
    private boolean drawValues = true;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.GRAY);
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        // An empty list is ignored and the current colours are kept, so getColor has a non-zero
        // size to take the modulo by; a non-empty list is kept as given.
        this.colors = colors.isEmpty() ? this.colors : colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValues() {
        return drawValues;
    }
}

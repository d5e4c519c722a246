/*
 * What BarChart needs from a bar series: its entries, read on every draw, and one fill colour.
 */
package fr.zalritia.commons.charting.interfaces.datasets;

import fr.zalritia.commons.charting.data.BarEntry;

import java.util.List;

/**
 * A series of bars of one colour.
 */
public interface IBarDataSet {
    List<BarEntry> getEntries();

    int getColor();
}

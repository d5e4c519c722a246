/*
 * Wraps the list of bar series together with the shared value-text settings; the list is kept as
 * given, and BarChart draws nothing when it is empty.
 */
package fr.zalritia.commons.charting.data;

import fr.zalritia.commons.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData {

    private final List<IBarDataSet> dataSets;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }
}

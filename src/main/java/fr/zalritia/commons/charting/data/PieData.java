/*
 * Wraps the single slice set of a pie together with the shared value-text settings.
 */
package fr.zalritia.commons.charting.data;

public class PieData extends ChartData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}

/*
 * A slice whose value is stored as Entry's y, with x fixed at 0, plus a label shown on the slice
 * and in the legend.
 */
package fr.zalritia.commons.charting.data;

/**
 * A slice: its value and its label (shown in the legend).
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}

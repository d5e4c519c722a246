/*
 * A bar is an Entry whose x places it in a slot and whose y is its height.
 */
package fr.zalritia.commons.charting.data;

/**
 * A bar: its index and its height.
 */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}

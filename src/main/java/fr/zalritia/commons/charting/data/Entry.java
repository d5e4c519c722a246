/*
 * An immutable point of two floats, the base of bar entries and, with x fixed at 0, of pie
 * entries.
 */
package fr.zalritia.commons.charting.data;

/**
 * A point of a chart: its position on the x axis and its value.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

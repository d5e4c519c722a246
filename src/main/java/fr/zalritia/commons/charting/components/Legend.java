/*
 * Stores legend settings: two alignments, entry spacing, text size, a vertical offset and the
 * enabled flag inherited from ComponentBase. PieChart uses only the enabled flag, textSize and
 * yOffset. It sizes its rows from textSize in dp and shifts the legend down by yOffset dp below
 * the pie's content area. The other settings are only stored and returned.
 */
package fr.zalritia.commons.charting.components;

/**
 * The list of the series' (slices') colours and labels.
 */
public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    /**
     * In dp. PieChart keeps row space from the full size but draws the text at 0.6 of it.
     */
    private float textSize = 12f;
    /**
     * In dp, added below the bottom of the pie's content area before the first legend row.
     */
    private float yOffset = 0f;

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}

/*
 * Describes one horizontal line at a fixed value, with its label. The value and the label are set
 * at construction; the style fields can change later. BarChart draws each line on the same scale
 * as the bars, with a stroke of lineWidth dp in lineColor, dashed when a dash is set. It places
 * the label by labelPosition, in textColor and textSize dp.
 */
package fr.zalritia.commons.charting.components;

import android.graphics.Color;

/**
 * A horizontal line at a value (average, objective) with its label.
 */
public class LimitLine {

    public enum LimitLabelPosition {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    private final float limit;
    private final String label;
    private float lineWidth = 1f;
    private int lineColor = Color.GRAY;
    private int textColor = Color.GRAY;
    /**
     * In dp; it also sets how far below the line a bottom-positioned label is placed.
     */
    private float textSize = 10f;
    /**
     * Null means a solid line; only enableDashedLine sets it.
     */
    private float[] dash;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Keeps only the line and gap lengths; the chart draws them with phase 0, so the phase
     * argument does not affect the drawing.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength};
    }

    public float[] getDash() {
        return dash;
    }

    public void setLabelPosition(LimitLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }
}

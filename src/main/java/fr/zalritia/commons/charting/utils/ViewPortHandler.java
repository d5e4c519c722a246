/*
 * Holds the rectangle the charts draw their data in. Each onDraw overwrites it with setContent
 * before drawing, so formatters called during the draw see the current area.
 */
package fr.zalritia.commons.charting.utils;

import android.graphics.RectF;

/**
 * The area of a chart where the data is drawn (inside the axes' labels and the offsets).
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    public void setContent(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}

/*
 * Draws a bar chart as a custom view. setData stores the data and asks for a redraw, and onDraw
 * rebuilds the whole layout from the view's size on every pass. The y scale runs from zero to the
 * largest entry or left-axis limit value, so bars and limit lines share one scale. The x scale
 * maps each entry's x to a slot across the width, using the x axis bounds when they are set.
 * animateY only changes the phaseY factor that every bar height is multiplied by.
 */
package fr.zalritia.commons.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fr.zalritia.commons.charting.components.Description;
import fr.zalritia.commons.charting.components.LimitLine;
import fr.zalritia.commons.charting.components.Legend;
import fr.zalritia.commons.charting.components.XAxis;
import fr.zalritia.commons.charting.components.YAxis;
import fr.zalritia.commons.charting.data.BarData;
import fr.zalritia.commons.charting.data.BarEntry;
import fr.zalritia.commons.charting.interfaces.datasets.IBarDataSet;
import fr.zalritia.commons.charting.utils.ViewPortHandler;

import java.math.BigDecimal;

/**
 * Bar chart: one bar per entry, the value over it, the x labels under, and the limit lines of the
 * left axis across.
 */
public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    /**
     * Fraction of each bar's height that is drawn, from 0 to 1; it is 1 unless an animateY run is
     * in progress.
     */
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * The bars grow from the bottom for that duration.
     */
    public void animateY(int durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        // Each animation frame stores the new fraction and invalidates, so onDraw redraws every
        // bar scaled by it.
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        // Margins are in dp times density. The top margin leaves room for the value text above the
        // tallest bar, and the bottom margin leaves room for one line of x labels.
        float density = getResources().getDisplayMetrics().density;
        float labelSize = 12 * density;
        float left = getPaddingLeft() + 8 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + data.getValueTextSize() * density + 4 * density;
        float bottom = getHeight() - getPaddingBottom() - labelSize - 8 * density;
        // The content rectangle is refreshed before any value is formatted, so the formatter
        // receives this pass's area.
        viewPortHandler.setContent(left, top, right, bottom);

        // max starts at 0, so negative values never raise it. If all entries and limits are zero
        // or less, nothing is drawn, which also keeps the division by max below away from zero.
        float max = 0;
        int count = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getY());
            }
            // count is the size of the longest series and sets the default x range.
            count = Math.max(count, set.getEntries().size());
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            max = Math.max(max, line.getLimit());
        }
        if (max <= 0) {
            return;
        }
        // Without fixed bounds the range is -0.5 to count - 0.5, which centres x = 0 to count - 1
        // in equal slots. For example, 4 entries over 300 px give slot = 300 / 4 = 75 px and a bar
        // width of 52.5 px, and x = 0 is centred at left + 37.5.
        float minX = xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : -0.5f;
        float maxX = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : count - 0.5f;
        float slot = (right - left) / (maxX - minX);
        float barWidth = slot * 0.7f;

        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                float cx = left + (entry.getX() - minX) * slot;
                // The height is y / max of the plot height, times phaseY. With a 200 px plot, max
                // = 50, y = 25 and full phase, the bar top is 100 px above bottom.
                float barTop = bottom - (bottom - top) * (entry.getY() / max) * phaseY;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(cx - barWidth / 2, barTop, cx + barWidth / 2, bottom, paint);

                // The value is turned into a BigDecimal through Float.toString, so the formatter
                // gets the float's short decimal text, such as 0.1, rather than its full binary
                // expansion. The set index passed is always 0.
                String value = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(new BigDecimal(Float.toString(entry.getY())), entry, 0, viewPortHandler)
                        : String.valueOf(entry.getY());
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(value, cx, barTop - 4 * density, paint);

                // The x label is drawn once per entry, so two series with the same x draw the same
                // label in the same place.
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(labelSize);
                canvas.drawText(xAxis.getFormattedLabel(entry.getX()), cx, bottom + labelSize + 2 * density, paint);
            }
        }

        // Limit lines are drawn after the bars, so they lie on top of them, on the same
        // zero-to-max scale.
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = bottom - (bottom - top) * (line.getLimit() / max);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getLineWidth() * density);
            paint.setColor(line.getLineColor());
            // The dash array becomes on/off intervals with phase 0. The path effect is cleared
            // right after the stroke so the shared paint carries none into the label.
            paint.setPathEffect(line.getDash() != null ? new DashPathEffect(line.getDash(), 0) : null);
            canvas.drawLine(left, y, right, y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            paint.setTextSize(line.getTextSize() * density);
            // LEFT_* labels align to the left content edge and the others to the right edge. *_TOP
            // places the baseline 3 dp above the line; the bottom positions place it one text
            // height below.
            boolean atLeft = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP || line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean above = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            paint.setTextAlign(atLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), atLeft ? left : right, above ? y - 3 * density : y + line.getTextSize() * density, paint);
        }

        // The description is drawn at the bottom right, 2 dp above the view's edge, and only when
        // it is enabled and its text is not empty.
        if (description.isEnabled() && !description.getText().isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(labelSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, getHeight() - 2 * density, paint);
        }
    }
}

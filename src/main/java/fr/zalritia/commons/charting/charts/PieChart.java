/*
 * Draws a pie as a custom view, or a ring when the hole is on, and rebuilds the layout from the
 * view size on every onDraw. Slices run clockwise from rotationAngle, each in proportion to its
 * share of the total. Then the hole circles are painted over the centre, then the value and label
 * texts, then a legend grid in the space kept below the pie. Most setters only store a field for
 * the next draw; setData and highlightValues invalidate, and animateXY scales every sweep by
 * phase.
 */
package fr.zalritia.commons.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import fr.zalritia.commons.charting.components.Description;
import fr.zalritia.commons.charting.components.Legend;
import fr.zalritia.commons.charting.data.PieData;
import fr.zalritia.commons.charting.data.PieDataSet;
import fr.zalritia.commons.charting.data.PieEntry;
import fr.zalritia.commons.charting.utils.ViewPortHandler;

import java.math.BigDecimal;

/**
 * Pie (or ring) chart: one slice per entry in its colour, its value on it, and the legend of the
 * labels under the pie.
 */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private PieData data;
    /**
     * When true, the value text shows each slice's share of the total times 100 instead of its raw
     * value.
     */
    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    /**
     * Both radii are in percent of the pie radius. The wider translucent circle is drawn first and
     * the hole over it, so at 55 and 50 a band of 5% of the radius shows.
     */
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so 270 starts the first slice at
     * twelve o'clock.
     */
    private float rotationAngle = 270f;
    private boolean drawEntryLabels = true;
    /**
     * Extra margins in dp, in the order left, top, right, bottom.
     */
    private float[] extraOffsets = new float[4];
    /**
     * Fraction of each slice's sweep that is drawn, from 0 to 1.
     */
    private float phase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // the pie does not spin by drag here: nothing to slow down
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /**
     * Radius of the hole, in percent of the pie's radius.
     */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        // no centre text is given by the screens
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // slices stay where they are drawn
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        // slices are not highlighted on tap
    }

    public void setDrawEntryLabels(boolean drawEntryLabels) {
        this.drawEntryLabels = drawEntryLabels;
    }

    /**
     * Removes any highlight (none is kept).
     */
    public void highlightValues(Object highlights) {
        invalidate();
    }

    /**
     * The slices open up to their size over that duration.
     */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // One animator drives both directions, lasting the longer of the two durations.
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        // Keeps ceil(n / 3) legend rows of (textSize + 8) dp below the pie, computed as (n + 2) /
        // 3 in integer division. For example, 7 slices give 3 rows.
        float legendHeight = legend.isEnabled() ? (legend.getTextSize() + 8) * density * ((set.getEntries().size() + 2) / 3) : 0;
        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density - legendHeight;
        viewPortHandler.setContent(left, top, right, bottom);
        // The radius is half the smaller side of the content area, so the pie fits; no positive
        // room means nothing is drawn.
        float radius = Math.min(right - left, bottom - top) / 2;
        if (radius <= 0) {
            return;
        }
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0;
        for (PieEntry entry : set.getEntries()) {
            total += entry.getValue();
        }
        // A zero or negative total draws nothing and keeps the share divisions below away from
        // zero.
        if (total <= 0) {
            return;
        }
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry entry = set.getEntries().get(i);
            // Values 1, 1 and 2 give sweeps of 90, 90 and 180 degrees. At phase 0.5 every sweep is
            // halved, so the pie is only half closed mid-animation.
            float sweep = 360f * entry.getValue() / total * phase;
            paint.setColor(set.getColor(i));
            // sliceSpace is in degrees. Each arc starts half a gap late and is one gap shorter,
            // which centres the gaps between slices. A slice narrower than the gap is drawn with
            // zero sweep, and useCenter true makes each arc a wedge.
            canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            // setAlpha comes after setColor because setColor replaces the paint's alpha with the
            // colour's own.
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        // values on the slices, in the ring
        if (set.isDrawValues()) {
            // Texts sit midway between the hole edge and the outer edge. For example, radius 200
            // with a 50% hole gives a ring radius of 150; without a hole they sit at 0.6 of the
            // radius.
            float ring = drawHole ? radius * (1 + holeRadius / 100f) / 2 : radius * 0.6f;
            angle = rotationAngle;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(data.getValueTextSize() * density * 0.6f);
            for (PieEntry entry : set.getEntries()) {
                float sweep = 360f * entry.getValue() / total * phase;
                // The text is placed at the slice's middle angle. Canvas y grows downward, which
                // matches the clockwise angles used for the arcs.
                double middle = Math.toRadians(angle + sweep / 2);
                // For example, a value of 1 out of a total of 4 prints 25 in percent mode.
                float value = usePercentValues ? entry.getValue() / total * 100 : entry.getValue();
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(new BigDecimal(Float.toString(value)), entry, 0, viewPortHandler)
                        : String.valueOf(value);
                paint.setColor(data.getValueTextColor());
                canvas.drawText(text, cx + (float) (ring * Math.cos(middle)), cy + (float) (ring * Math.sin(middle)), paint);
                // Entry labels are drawn only inside this block, so they need drawValues as well
                // as drawEntryLabels; each label goes one text height below its value.
                if (drawEntryLabels && entry.getLabel() != null) {
                    canvas.drawText(entry.getLabel(), cx + (float) (ring * Math.cos(middle)), cy + (float) (ring * Math.sin(middle)) + paint.getTextSize(), paint);
                }
                angle += sweep;
            }
        }

        // legend: a colour square and the label of each slice, three per row
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(legend.getTextSize() * density * 0.6f);
            float rowHeight = (legend.getTextSize() + 8) * density * 0.6f;
            // Three equal columns are used: slice i goes in column i % 3 and row i / 3 + 1, below
            // bottom plus yOffset. For example, i = 4 lands in column 1, row 2.
            float colWidth = (right - left) / 3;
            for (int i = 0; i < set.getEntries().size(); i++) {
                float x = left + (i % 3) * colWidth;
                float y = bottom + legend.getYOffset() * density + rowHeight * (i / 3 + 1);
                paint.setColor(set.getColor(i));
                // The colour square's side equals the text size and its bottom sits on the
                // baseline; the label starts 1.5 text sizes to the right, and String.valueOf
                // prints a null label as "null".
                canvas.drawRect(x, y - paint.getTextSize(), x + paint.getTextSize(), y, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf(set.getEntries().get(i).getLabel()), x + paint.getTextSize() * 1.5f, y, paint);
            }
        }
    }
}

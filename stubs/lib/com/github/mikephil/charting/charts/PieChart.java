// Stand-in for the MPAndroidChart 3.0.x class of this name, written for this project.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Draws the slices of its data set as arcs, each sweeping its share of the total value, in the
 * data set colours. With the hole enabled the slices form a ring whose inner radius is
 * holeRadius percent of the pie radius.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private int holeColor = 0xFFFFFFFF;
    private int transparentCircleColor = 0xFFFFFFFF;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean usePercentValues = false;
    private int entryLabelColor = 0xFFFFFFFF;
    private float entryLabelTextSize = 13f;
    // Share of each slice's sweep that is drawn; animateY takes it from 0 to 1.
    private float phaseY = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Offsets in dp, added around the pie. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Angle in degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Nothing is ever highlighted here, so there is nothing to clear. */
    public void highlightValues(Object[] highs) {
    }

    /** Grows the slices from nothing to their full sweep over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        // EaseInOutQuad, the only easing the app uses.
        animator.setInterpolator(t -> t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t));
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet dataSet = data.getDataSet();

        float total = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++)
            total += dataSet.getEntryForIndex(i).getValue();
        if (total <= 0f) return;

        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + extraLeft * density;
        float top = getPaddingTop() + extraTop * density;
        float right = getWidth() - getPaddingRight() - extraRight * density;
        float bottom = getHeight() - getPaddingBottom() - extraBottom * density;
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0f) return;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;

        // A hole is drawn by stroking a ring from the hole edge to the outer edge, so the hole
        // stays see-through.
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float mid = (radius + inner) / 2f;
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius - inner);

        float angle = rotationAngle;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float sweep = dataSet.getEntryForIndex(i).getValue() / total * 360f * phaseY;
            paint.setColor(dataSet.getColor(i));
            canvas.drawArc(oval, angle, sweep, false, paint);
            angle += sweep;
        }
    }
}

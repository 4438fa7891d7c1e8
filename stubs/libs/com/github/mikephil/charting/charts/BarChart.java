// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bars drawn plainly: one slot per x unit, value axes on the left and right, x labels below. When
 * the visible x range is narrower than the data, the latest bars show and a sideways drag scrolls
 * back to earlier ones. The stand-in has no zoom or highlighting; those settings are only kept.
 * No field has an initializer, since init() runs before field initializers (see Chart).
 */
public class BarChart extends Chart<BarData> {
    YAxis axisLeft, axisRight;
    XAxis xAxis;
    boolean pinchZoom, scaleEnabled, doubleTapToZoom, highlightPerTap, highlightPerDrag;
    boolean drawGridBackground, drawBorders;
    float visibleMin, visibleMax;
    /** The first visible x slot; Float.MAX_VALUE means the end, clamped when drawing. */
    float offset;
    float unitWidth, lastTouchX, lastTouchY;
    Path gridPath;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        axisLeft = new YAxis();
        axisRight = new YAxis();
        xAxis = new XAxis();
        gridPath = new Path();
        // Starting at the end shows the latest bars first. MPAndroidChart shows the lowest x first
        // and needs moveViewToX to reach the end.
        offset = Float.MAX_VALUE;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    public void setData(BarData data) {
        offset = Float.MAX_VALUE;
        super.setData(data);
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** At most this many x units are visible at once. */
    public void setVisibleXRangeMaximum(float range) {
        visibleMax = range;
    }

    /** At least this many x units share the width, even when the data spans fewer. */
    public void setVisibleXRangeMinimum(float range) {
        visibleMin = range;
    }

    @Override
    void drawChart(Canvas canvas) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (IBarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                float pos = 0, neg = 0;
                for (float v : e.getYVals()) {
                    if (v >= 0) pos += v;
                    else neg += v;
                }
                maxY = Math.max(maxY, pos);
                minY = Math.min(minY, neg);
            }
        }
        if (minX > maxX) minX = maxX = 0;

        // Value axis: about five steps of 1, 2 or 5 times a power of ten.
        double raw = (maxY > minY ? maxY - minY : 1) / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        float step = (float) ((norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * magnitude);
        // The value range always includes zero and ends on whole steps. MPAndroidChart instead
        // pads the data's range by 10 percent at the top and bottom, so its bars need not start at
        // zero.
        float bottom = (float) Math.floor(minY / step) * step;
        float top = Math.max((float) Math.ceil(maxY / step) * step, bottom + step);
        int steps = Math.round((top - bottom) / step);

        float textSize = textPaint.getTextSize();
        float gap = 4 * density;
        RectF plot = new RectF(content.left + labelWidth(axisLeft, bottom, step, steps, gap),
                content.top + textSize / 2,
                content.right - labelWidth(axisRight, bottom, step, steps, gap),
                content.bottom - (xAxis.isDrawLabelsEnabled() ? textSize + gap : textSize / 2));
        linePaint.setStrokeWidth(density);
        linePaint.setPathEffect(null);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        if (drawBorders) canvas.drawRect(plot, linePaint);

        for (int side = 0; side < 2; side++) {
            YAxis axis = side == 0 ? axisLeft : axisRight;
            float axisX = side == 0 ? plot.left : plot.right;
            textPaint.setTextAlign(side == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int i = 0; i <= steps; i++) {
                float v = bottom + i * step;
                float y = plot.bottom - (v - bottom) / (top - bottom) * plot.height();
                if (axis.isDrawGridLinesEnabled()) {
                    gridPath.reset();
                    gridPath.moveTo(plot.left, y);
                    gridPath.lineTo(plot.right, y);
                    linePaint.setPathEffect(axis.getGridDashPathEffect());
                    canvas.drawPath(gridPath, linePaint);
                    linePaint.setPathEffect(null);
                }
                if (axis.isDrawLabelsEnabled()) {
                    canvas.drawText(axis.getFormattedLabel(v), side == 0 ? axisX - gap : axisX + gap,
                            y + textSize / 3, textPaint);
                }
            }
            if (axis.isDrawAxisLineEnabled()) canvas.drawLine(axisX, plot.top, axisX, plot.bottom, linePaint);
            if (axis.isDrawZeroLineEnabled()) {
                float zero = plot.bottom - (0 - bottom) / (top - bottom) * plot.height();
                linePaint.setColor(Color.GRAY);
                canvas.drawLine(plot.left, zero, plot.right, zero, linePaint);
                linePaint.setColor(Color.LTGRAY);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);

        // Horizontal window over the x slots.
        float total = maxX - minX + 1;
        float visible = visibleMax > 0 ? Math.min(total, visibleMax) : total;
        visible = Math.max(visible, visibleMin);
        unitWidth = plot.width() / visible;
        offset = Math.max(0, Math.min(offset, total - visible));
        canvas.save();
        canvas.clipRect(plot.left, content.top, plot.right, content.bottom);
        // x labels (and grid lines) every granularity step, thinned out so that labels do not overlap.
        float xStep = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1;
        int count = (int) ((maxX - minX) / xStep) + 1;
        float widest = 0;
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, textPaint.measureText(xAxis.getFormattedLabel(minX + i * xStep)));
        }
        int stride = Math.max(1, (int) Math.ceil((widest + gap) / (xStep * unitWidth)));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i += stride) {
            float x = minX + i * xStep;
            float cx = plot.left + (x - minX - offset + 0.5f) * unitWidth;
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(cx, plot.top, cx, plot.bottom, linePaint);
            if (xAxis.isDrawLabelsEnabled()) {
                canvas.drawText(xAxis.getFormattedLabel(x), cx, plot.bottom + gap + textSize, textPaint);
            }
        }

        // No value text is drawn above the bars, although MPAndroidChart draws each entry's value
        // there by default.
        float halfBar = mData.getBarWidth() * unitWidth / 2;
        for (IBarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                float cx = plot.left + (e.getX() - minX - offset + 0.5f) * unitWidth;
                float posBase = 0, negBase = 0;
                float[] values = e.getYVals();
                for (int k = 0; k < values.length; k++) {
                    float from = values[k] >= 0 ? posBase : negBase;
                    float to = from + values[k];
                    if (values[k] >= 0) posBase = to;
                    else negBase = to;
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(cx - halfBar, plot.bottom - (Math.max(from, to) - bottom) / (top - bottom) * plot.height(),
                            cx + halfBar, plot.bottom - (Math.min(from, to) - bottom) / (top - bottom) * plot.height(), paint);
                }
            }
        }
        canvas.restore();
    }

    private float labelWidth(YAxis axis, float bottom, float step, int steps, float gap) {
        if (!axis.isDrawLabelsEnabled()) return 0;
        float widest = 0;
        for (int i = 0; i <= steps; i++) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(bottom + i * step)));
        }
        return widest + 2 * gap;
    }

    /** A sideways drag scrolls through the bars. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Movement stops when the finger lifts, because there is no fling. MPAndroidChart keeps
        // scrolling with deceleration by default.
        if (mData == null || unitWidth == 0) return super.onTouchEvent(event);
        float dx = event.getX() - lastTouchX;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A mostly sideways drag belongs to the chart, not to a scrolling parent.
            if (Math.abs(dx) > Math.abs(event.getY() - lastTouchY) && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            offset -= dx / unitWidth;
            invalidate();
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return true;
    }
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

/**
 * Base of the chart views: keeps the data and the settings shared by both charts, and draws the
 * no-data text until data is set. The constructors call init(), so a subclass's init() runs before
 * the subclass's own field initializers: fields set there must have no initializer.
 */
public abstract class Chart<T> extends View {
    protected T mData;
    final Description description = new Description();
    final Legend legend = new Legend();
    final float density = getResources().getDisplayMetrics().density;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The drawing area: the view less its padding and the extra offsets. */
    final RectF content = new RectF();
    /**
     * MPAndroidChart's own default text is "No chart data available."
     */
    String noDataText = "No chart data";
    float extraLeft, extraTop, extraRight, extraBottom;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        content.set(getPaddingLeft() + extraLeft * density, getPaddingTop() + extraTop * density,
                getWidth() - getPaddingRight() - extraRight * density,
                getHeight() - getPaddingBottom() - extraBottom * density);
        if (mData == null) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, content.centerX(), content.centerY(), textPaint);
            return;
        }
        drawChart(canvas);
    }

    abstract void drawChart(Canvas canvas);
}

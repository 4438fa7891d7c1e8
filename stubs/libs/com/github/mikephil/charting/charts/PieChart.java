// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * A ring of slices, clockwise from the top, each its entry's share of the total. Highlighted
 * slices move out by the data set's selection shift. No field has an initializer, since init()
 * runs before field initializers (see Chart).
 */
public class PieChart extends Chart<PieData> {
    /** The hole's radius in percent of the pie's radius. */
    float holeRadius;
    boolean drawEntryLabels;
    int[] highlighted;
    RectF oval;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        holeRadius = 50;
        drawEntryLabels = true;
        oval = new RectF();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Entries carry no labels in this stand-in, so there are none to draw either way. */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** Highlights the slices at these entry indexes; null clears all highlights. */
    public void highlightValues(int[] entryIndexes) {
        // This takes entry indexes, whereas MPAndroidChart's highlightValues takes Highlight
        // objects.
        highlighted = entryIndexes;
        invalidate();
    }

    @Override
    void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = 0;
        for (PieEntry e : entries) sum += e.getValue();
        if (sum <= 0) return;
        float shift = set.getSelectionShift() * density;
        float radius = Math.min(content.width(), content.height()) / 2 - shift;
        float inner = radius * holeRadius / 100;
        // Slices are one thick stroke along the ring's middle, with no value text. There is also
        // no translucent circle around the hole, which MPAndroidChart draws by default.
        float mid = (radius + inner) / 2;
        linePaint.setStrokeWidth(radius - inner);
        float space = entries.size() > 1 ? (float) Math.toDegrees(set.getSliceSpace() * density / mid) : 0;
        float angle = 270;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360 * entries.get(i).getValue() / sum;
            float dx = 0, dy = 0;
            if (isHighlighted(i)) {
                double middle = Math.toRadians(angle + sweep / 2);
                dx = (float) Math.cos(middle) * shift;
                dy = (float) Math.sin(middle) * shift;
            }
            oval.set(content.centerX() - mid + dx, content.centerY() - mid + dy,
                    content.centerX() + mid + dx, content.centerY() + mid + dy);
            linePaint.setColor(set.getColor(i));
            if (sweep > space) canvas.drawArc(oval, angle + space / 2, sweep - space, false, linePaint);
            angle += sweep;
        }
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) return false;
        for (int h : highlighted) {
            if (h == index) return true;
        }
        return false;
    }
}

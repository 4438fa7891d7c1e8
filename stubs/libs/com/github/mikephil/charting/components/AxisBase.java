// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/** What an axis draws (labels, grid lines, axis line) and how it labels its values. */
public class AxisBase {
    IAxisValueFormatter valueFormatter;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    boolean drawLabels = true;
    float granularity;
    DashPathEffect gridDash;

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public float getGranularity() {
        return granularity;
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDash;
    }

    /** The label for value, through the formatter the code set (a plain number without one). */
    public String getFormattedLabel(float value) {
        // This takes the value itself, whereas MPAndroidChart's getFormattedLabel takes an index
        // into the axis's computed label entries.
        if (valueFormatter == null) return new DecimalFormat("#,##0.##").format(value);
        return valueFormatter.getFormattedValue(value, this);
    }
}

/*
 * Draws a thin donut ring with no description, legend, labels or values. Callers set the colors
 * with setChartColors first, then pass plain entries to setData, which builds the PieData and
 * redraws.
 */
package com.ixvofen.upsave.ui.stats;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class StatsPieChart extends PieChart {

    int[] chartColors;
    Context context;

    public StatsPieChart(Context context) {
        super(context);
        this.context = context;
    }

    public StatsPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StatsPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void init() {
        super.init();
        getDescription().setEnabled(false);
        getLegend().setEnabled(false);
        setDrawEntryLabels(false);
    }

    public void setChartColors(int[] chartColors) {
        this.chartColors = chartColors;
    }

    /**
     * This overload takes raw entries; the call further down goes to the library's
     * setData(PieData).
     */
    public void setData(List<PieEntry> data) {
        if (getContext() == null) {
            return;
        }
        //Draw a big hole
        setHoleRadius(85);
        PieDataSet dataSet = new PieDataSet(data, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(1f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        // Uses whatever array the last setChartColors call stored, matched to slices by position.
        dataSet.setColors(chartColors);

        PieData pieData = new PieData(dataSet);
        pieData.setDrawValues(false);
        setData(pieData);

        // undo all highlights
        highlightValues(null);

        invalidate();
    }
}

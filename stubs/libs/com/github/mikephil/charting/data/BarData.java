// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The bar series of a chart, with the bar width in x units. */
public class BarData {
    final List<IBarDataSet> dataSets;
    float barWidth = 0.8f;
    float valueTextSize;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Only stored: no value text is drawn, whereas MPAndroidChart sizes value labels with it.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}

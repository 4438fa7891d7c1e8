// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which cannot be had here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** A series of bars as the bar chart reads it. */
public interface IBarDataSet {
    List<BarEntry> getEntries();

    /** The colour of stack segment index (colours repeat). */
    int getColor(int index);
}

/*
 * Checks how OverallSavingBarChart turns history items into one bar per day, month or year over a
 * fixed range, and how its x-axis labels and count of visible bars follow the resolution. Each
 * case builds a fresh chart, so no state carries over between them.
 */
package com.ixvofen.upsave.ui.stats;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.data.BarEntry;
import com.ixvofen.upsave.entities.stats.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverallSavingBarChartTest {

    /**
     * Stamps the item at noon of the given day. The month is zero-based, as GregorianCalendar
     * expects.
     */
    static HistoryItem bar(int year, int month, int day, float amount) {
        HistoryItem item = new HistoryItem();
        item.periodStartTimestamp = new GregorianCalendar(year, month, day, 12, 0).getTimeInMillis();
        item.amount = amount;
        return item;
    }

    /** Charts 10 Nov 2024 15:00 to 5 Mar 2026 at a resolution; returns "first label..last label:bars:visible". */
    static String chart(int resolution, List<HistoryItem> history, int checkedBar, float expected) {
        OverallSavingBarChart chart = new OverallSavingBarChart(RuntimeEnvironment.getApplication());
        chart.setResolutionAndDate(resolution, new GregorianCalendar(2024, 10, 10, 15, 0).getTime(),
                new GregorianCalendar(2026, 2, 5, 9, 0).getTime());
        chart.setData(history);
        List<BarEntry> bars = chart.chartHelper.getDataSet();
        // The checked bar's first stacked Y value must equal the expected amount within 0.001.
        assertEquals(expected, bars.get(checkedBar).getYVals()[0], 0.001f);
        // The position just past the last bar must have an empty label, which shows that labels
        // stop where the data does.
        assertEquals("", chart.getXAxis().getFormattedLabel(bars.size()));
        return chart.getXAxis().getFormattedLabel(0) + ".." + chart.getXAxis().getFormattedLabel(bars.size() - 1)
                + ":" + bars.size() + ":" + chart.getVisibleBars();
    }

    /**
     * By day there are 481 bars. The end day is included even though its noon item lies after the
     * end time, and the item on the second day sits at index 1 with 4. By month there are 17 bars,
     * and the item sits on the third bar with 7. Day and month views show 32 and 12 bars at once.
     */
    @Test
    public void oneLabelledBarPerPeriodOfTheRange() {
        // by day: every day from the start to the end date inclusive, empty days at 0
        assertEquals("10 Nov..5 Mar:481:32", chart(OverallSavingBarChart.DAY,
                Arrays.asList(bar(2024, 10, 11, 4), bar(2026, 2, 5, 6)), 1, 4));
        // by month: a bar stamped at its month's start lands on that month
        assertEquals("Nov..Mar:17:12", chart(OverallSavingBarChart.MONTH,
                Arrays.asList(bar(2025, 0, 1, 7)), 2, 7));
        // By year there are three bars, and the second item lands on the last one. The visible
        // count is 4, which is more than the bars that exist.
        assertEquals("2024..2026:3:4", chart(OverallSavingBarChart.YEAR,
                Arrays.asList(bar(2025, 0, 1, 9), bar(2026, 0, 1, 2)), 2, 2));
    }
}

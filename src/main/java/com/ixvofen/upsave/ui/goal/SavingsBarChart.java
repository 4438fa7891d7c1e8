/*
 * A bar chart of saved amounts over a recent time window, built on the charting library's
 * BarChart. The window (WEEKLY to LIFETIME) picks a resolution (DAY, MONTH or YEAR), and the
 * resolution picks the date formats and calendar field handed to BarChartHelper. setData restarts
 * the helper, sets it up with the window's start and end times, adds one bar entry per (time,
 * amount) pair and fixes the visible range to the window's bar count. The left axis labels amounts
 * in currencyCode, and the x axis uses the helper's date formatter.
 */
package com.ixvofen.upsave.ui.goal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.helpers.BarChartHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SavingsBarChart extends BarChart {
    int[] chartColors;
    BarChartHelper chartHelper;
    int timeWindow = WEEKLY;
    /**
     * Kept in step with timeWindow by setPeriodWindow; it indexes formatter and visual_formatter.
     */
    int resolution = DAY;

    Context context;
    /**
     * Read by the left axis formatter each time labels are drawn, so a change shows on the next
     * redraw.
     */
    public String currencyCode = "eur";


    /**
     * Resolutions, used as indexes 0 to 2 into the formatter arrays.
     */
    public static final int DAY = 0;
    public static final int MONTH = 1;
    public static final int YEAR = 2;

    public static final int WEEKLY = 0;
    public static final int FORTNIGHTLY = 1;
    public static final int MONTHLY = 2;
    public static final int YEARLY = 3;
    public static final int LIFETIME = 4;

    /**
     * Full date formats, indexed by resolution.
     */
    SimpleDateFormat[] formatter = {new SimpleDateFormat("d MMM yyyy", Locale.getDefault()),
            new SimpleDateFormat("MM yyyy", Locale.getDefault()),
            new SimpleDateFormat("yyyy", Locale.getDefault())};

    // Shorter formats used for the axis labels
    SimpleDateFormat[] visual_formatter = {new SimpleDateFormat("d MMM", Locale.getDefault()),
            new SimpleDateFormat("MMM", Locale.getDefault()),
            new SimpleDateFormat("yyyy", Locale.getDefault())};

    public SavingsBarChart(Context context) {
        super(context);
        this.context = context;
    }

    public SavingsBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SavingsBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void init() {
        super.init();
        chartHelper = new BarChartHelper();
        setPinchZoom(false);
        setScaleEnabled(false);
        setHorizontalScrollBarEnabled(true);
        setDrawGridBackground(false);
        setDrawBorders(false);
        getAxisLeft().setDrawLabels(true);
        getAxisRight().setDrawLabels(false);
        getAxisRight().setDrawGridLines(false);
        getAxisLeft().setDrawGridLines(true);
        getAxisLeft().setDrawZeroLine(true);
        getAxisRight().setDrawZeroLine(false);
        getAxisRight().setDrawAxisLine(false);
        getAxisLeft().setDrawAxisLine(false);
        getLegend().setEnabled(false);
        getDescription().setEnabled(false);
        setNoDataText("");

        // Left-axis grid lines are dashed: 20 px line, 20 px gap, no phase offset.
        getAxisLeft().enableGridDashedLine(20, 20, 0);


        XAxis xAxis = getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Granularity 1 keeps the x axis from labelling fractional positions between bars.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(chartHelper.getDateAxisFormatter());
        getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return Formatter.formatPriceCurrencyShort(value, currencyCode);
            }
        });
    }

    public void setChartColors(int[] colors) {
        this.chartColors = colors;
    }

    /**
     * Set this before setData, since setData reads both timeWindow and resolution.
     */
    public void setPeriodWindow(int timeWindow) {
        this.timeWindow = timeWindow;
        resolution = getResolutionFromTimeWindow(timeWindow);
    }

    public void setData(List<Long> times, List<Float> amounts) {
        chartHelper.restart();
        // Setup happens after restart so bars from an earlier call do not carry over.
        chartHelper.setup(formatter[resolution], visual_formatter[resolution], toCalendarRes(resolution),
                getFirstTimestamp(), getLastTimestamp());

        int i = 0;
        // amounts must hold at least times.size() values, as each index is read from both lists.
        for (; i < times.size(); i++) {
            chartHelper.addBarEntry(times.get(i), amounts.get(i));
        }
        BarDataSet dataSet = new BarDataSet(chartHelper.getDataSet(), "");
        dataSet.setDrawIcons(false);
        dataSet.setDrawValues(false);
        dataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        dataSet.setHighLightAlpha(255);
        dataSet.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // create a data object with the data sets
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(0.4f);
        setData(data);

        setDoubleTapToZoomEnabled(false);
        setHighlightPerTapEnabled(false);
        setHighlightPerDragEnabled(false);
        // Minimum and maximum are the same, so exactly getVisibleBars() x units show and the rest
        // scroll.
        setVisibleXRangeMaximum(getVisibleBars());
        setVisibleXRangeMinimum(getVisibleBars());
        invalidate();
    }

    /**
     * WEEKLY 7, FORTNIGHTLY 14, MONTHLY 30, YEARLY 12; LIFETIME and any other value give 4.
     */
    public int getVisibleBars() {
        if (timeWindow == WEEKLY) return 7;
        if (timeWindow == FORTNIGHTLY) return 14;
        if (timeWindow == MONTHLY) return 30;
        if (timeWindow == YEARLY) return 12;
        return 4;
    }

    /**
     * Start is the end time minus a fixed span, e.g. WEEKLY is 7 × 86,400,000 = 604,800,000 ms
     * earlier; LIFETIME and unknown windows go back only one day.
     */
    public long getFirstTimestamp() {
        if (timeWindow == WEEKLY) return getLastTimestamp() - (1000L * 60 * 60 * 24 * 7);
        if (timeWindow == FORTNIGHTLY) return getLastTimestamp() - (1000L * 60 * 60 * 24 * 14);
        if (timeWindow == MONTHLY) return getLastTimestamp() - (1000L * 60 * 60 * 24 * 30);
        if (timeWindow == YEARLY) return getLastTimestamp() - (1000L * 60 * 60 * 24 * 365);
        return getLastTimestamp() - (1000L * 60 * 60 * 24);
    }

    /**
     * Setting HOUR_OF_DAY to 24 on the lenient default Calendar rolls over to midnight at the
     * start of tomorrow, e.g. 15:30 on the 10th gives 00:00 on the 11th.
     */
    public long getLastTimestamp() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.set(Calendar.HOUR_OF_DAY, 24);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // For YEARLY and LIFETIME the day becomes the last of the month first, so the hour
        // roll-over lands on 00:00 of the next month's first day, e.g. in April, 30 April + 24 h
        // gives 1 May.
        if (timeWindow == YEARLY)
            now.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        if (timeWindow == LIFETIME)
            now.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));

        return now.getTimeInMillis();
    }

    /**
     * Maps a resolution to the Calendar field the helper steps by; values outside 0 to 2 fall back
     * to DAY_OF_YEAR.
     */
    private int toCalendarRes(int value) {
        if (value == DAY) return Calendar.DAY_OF_WEEK;
        if (value == MONTH) return Calendar.MONTH;
        if (value == YEAR) return Calendar.YEAR;
        return Calendar.DAY_OF_YEAR;
    }

    /**
     * Up to MONTHLY the bars are days, YEARLY uses months, and LIFETIME or any unknown window uses
     * years.
     */
    public int getResolutionFromTimeWindow(int timeWindow) {
        if (timeWindow == WEEKLY) return DAY;
        if (timeWindow == FORTNIGHTLY) return DAY;
        if (timeWindow == MONTHLY) return DAY;
        if (timeWindow == YEARLY) return MONTH;
        return YEAR;
    }
}

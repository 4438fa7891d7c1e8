/*
 * Draws saved amounts as a bar chart with one bar per day, month or year between a start date and
 * an end date. The caller sets a resolution, either directly with dates through
 * setResolutionAndDate or derived from a time window by setPeriodWindow, and then passes history
 * items to setData. setData gives the bar helper the date formatters, calendar field and time
 * bounds for that resolution. It then feeds the helper each item's period start and amount, and
 * shows a fixed number of bars with zoom and highlighting off.
 */
package com.ixvofen.upsave.ui.stats;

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
import com.ixvofen.upsave.entities.stats.HistoryItem;
import com.ixvofen.upsave.helpers.BarChartHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OverallSavingBarChart extends BarChart {
    /**
     * Resolution values. They index formatter and visual_formatter, so only 0 to 2 are valid.
     */
    public static final int DAY = 0;
    public static final int MONTH = 1;
    public static final int YEAR = 2;
    /**
     * Time-window codes. They are a separate set that shares numbers with the resolutions, and
     * getResolutionFromTimeWindow converts them.
     */
    public static final int WEEKLY = 0;
    public static final int FORTNIGHTLY = 1;
    public static final int MONTHLY = 2;
    public static final int YEARLY = 3;
    public static final int LIFETIME = 4;
    SimpleDateFormat[] formatter = {new SimpleDateFormat("d MMM yyyy", Locale.getDefault()), new SimpleDateFormat("MM yyyy", Locale.getDefault()), new SimpleDateFormat("yyyy", Locale.getDefault())};
    /**
     * Read each time the left axis formats a label, so a change shows on the next redraw.
     */
    public String currencyCode = "eur";
    SimpleDateFormat[] visual_formatter = {new SimpleDateFormat("d MMM", Locale.getDefault()), new SimpleDateFormat("MMM", Locale.getDefault()), new SimpleDateFormat("yyyy", Locale.getDefault())};
    BarChartHelper chartHelper;
    int timeWindow = WEEKLY;
    int resolution = DAY;
    int[] chartColors;
    Context context;
    Date startDate, endDate;

    public OverallSavingBarChart(Context context) {
        super(context);
        this.context = context;
    }

    public OverallSavingBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public OverallSavingBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void init() {
        // The base chart constructor calls init before this class's field initializers run, so
        // context is still null here. chartHelper keeps the value set here only because it has no
        // initializer.
        super.init();

        chartHelper = new BarChartHelper();
        setPinchZoom(false);
        setScaleEnabled(false);
        setHorizontalScrollBarEnabled(true);

        setDrawGridBackground(false);
        setDrawBorders(false);

        // axis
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
        getAxisLeft().enableGridDashedLine(20, 20, 0);
        //get x axis
        XAxis xAxis = getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setGranularity(1);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(chartHelper.getDateAxisFormatter());

        // custom label format
        getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Formats axis values as short prices in currencyCode.
                return Formatter.formatPriceCurrencyShort(value, currencyCode);
            }
        });

        // Adds 22 of extra space below the chart, under the x-axis labels.
        setExtraOffsets(0, 0, 0, 22);
    }

    public void setChartColors(int[] color) {
        chartColors = color;
    }

    public void setPeriodWindow(int timeWindow) {
        this.timeWindow = timeWindow;
        // Only the window and resolution change. startDate and endDate stay as last set, and
        // setData needs both.
        resolution = getResolutionFromTimeWindow(timeWindow);
    }

    public void setResolutionAndDate(int resolution, Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.resolution = resolution;
    }

    public void setData(List<HistoryItem> bars) {
        chartHelper.restart();
        // Needs both dates from setResolutionAndDate, or the timestamp getters throw. A resolution
        // above 2 fails first on the formatter index.
        chartHelper.setup(formatter[resolution], visual_formatter[resolution], toCalendarRes(resolution), getFirstTimestamp(), getLastTimestamp());

        //add bars
        for (int i = 0; i < bars.size(); i++) {
            // Each bar is keyed by its period's start timestamp.
            chartHelper.addBarEntry(bars.get(i).periodStartTimestamp, bars.get(i).amount);
        }

        BarDataSet totals = new BarDataSet(chartHelper.getDataSet(), "");
        totals.setDrawIcons(false);
        totals.setDrawValues(false);

        totals.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(totals);


        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setBarWidth(0.4f);

        setData(data);

        setDoubleTapToZoomEnabled(false); // disable double tap to zoom
        setHighlightPerTapEnabled(false);
        setHighlightPerDragEnabled(false);

        // Equal minimum and maximum fix the view at getVisibleBars bars. With scaling disabled,
        // the user can only scroll across the rest.
        setVisibleXRangeMaximum(getVisibleBars());
        setVisibleXRangeMinimum(getVisibleBars());

        invalidate();
    }

    public int getVisibleBars() {
        // Bars shown at once: 32 for DAY, 12 for MONTH, and 4 for YEAR or any other value.
        if (resolution == DAY) {
            return 32;
        } else if (resolution == MONTH) {
            return 12;
        } else {
            return 4;
        }
    }

    public long getFirstTimestamp() {
        return startDate.getTime();
    }

    /**
     * Setting hour 24 makes the lenient calendar roll into the next day, so the end is exclusive:
     * an endDate on day 15 at 10:30 becomes day 16 at 00:00. The month and year branches move the
     * day first, and the pending hour still adds a day when the time is read.
     */
    public long getLastTimestamp() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (resolution == MONTH) {
            // The 1st first, so the length read is that of endDate's month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // In a 30-day month this sets day 30, which with hour 24 resolves to midnight on the
            // 1st of the following month.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        if (resolution == YEAR) {
            // December has the most days any month has, 31.
            cal.set(Calendar.DAY_OF_MONTH, cal.getMaximum(Calendar.DAY_OF_MONTH));
            // With day 31 and the pending hour 24, the result is midnight at the start of the
            // following year.
            cal.set(Calendar.MONTH, Calendar.getInstance().getActualMaximum(Calendar.MONTH));
        }
        return cal.getTimeInMillis();
    }

    /**
     * Maps a resolution to the Calendar field constant passed to the helper's setup, with DAY
     * mapping to DAY_OF_WEEK.
     */
    private int toCalendarRes(int res) {
        if (res == DAY) {
            return Calendar.DAY_OF_WEEK;
        } else if (res == MONTH) {
            return Calendar.MONTH;
        } else if (res == YEAR) {
            return Calendar.YEAR;
        } else {
            return Calendar.DAY_OF_YEAR;
        }
    }

    /**
     * Weekly, fortnightly and monthly windows all use daily bars, yearly uses months, and LIFETIME
     * or any other code uses years. For example, MONTHLY (2) gives DAY, so 32 bars are visible.
     */
    public int getResolutionFromTimeWindow(int time_window) {
        if (time_window == WEEKLY) {
            return DAY;
        } else if (time_window == FORTNIGHTLY) {
            return DAY;
        } else if (time_window == MONTHLY) {
            return DAY;
        } else if (time_window == YEARLY) {
            return MONTH;
        } else {
            return YEAR;
        }
    }
}

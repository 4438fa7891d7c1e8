/*
 * Builds chart bar entries from timestamped values in one or more series, filling every period
 * between a minimum and maximum timestamp so that gaps show as zero bars. Callers size it with a
 * series count, call setup for the formatters, period unit and range, add entries per series, then
 * call getDataSet. setup must come before addBarEntry, which formats the timestamp for its log
 * line. getDataSet stores the period dates in allDates, which the axis formatter reads to turn bar
 * indexes back into date labels, so labels need getDataSet to have run first.
 */
package com.ixvofen.upsave.helpers;

import android.util.Log;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class BarChartHelper {

    List<Date> allDates;
    ArrayList<Long>[] xAxisTimestamps;
    ArrayList<Float>[] yAxis;
    long maxTimestamp;
    long minTimestamp;
    SimpleDateFormat visualFormatter;
    SimpleDateFormat formatter;
    int calendarPeriodResolution = Calendar.DATE;//one bar/bucket = 1 day
    IAxisValueFormatter dateAxisFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The axis value is the period index assigned in getDataSet, cast to int. An index
            // outside allDates gives an empty label.
            Date date = getDateFromValue((int) value);
            if (date == null)
                return "";
            return visualFormatter.format(date);
        }
    };

    public BarChartHelper() {
        // One series, so each date gets a single bar value.
        yAxis = new ArrayList[1];
        restart();
    }

    public BarChartHelper(int numberOfBars) {
        // numberOfBars is the series count. Each BarEntry later carries that many stacked values.
        yAxis = new ArrayList[numberOfBars];
        restart();
    }

    public void setup(SimpleDateFormat apiFormatInput, SimpleDateFormat visualFormatInput, int calendarResolution, long minTimestamp, long maxTimestamp) {

        formatter = apiFormatInput;
        visualFormatter = visualFormatInput;
        calendarPeriodResolution = calendarResolution;
        this.maxTimestamp = maxTimestamp;
        this.minTimestamp = minTimestamp;
    }

    public void restart() {
        // Clears all entries but keeps the current series count.
        restart(yAxis.length);
    }

    public void restart(int numberOfBars) {
        // Both arrays are reallocated with the same length, which getDataSet relies on when it
        // reads xAxisTimestamps with yAxis indexes.
        yAxis = new ArrayList[numberOfBars];
        xAxisTimestamps = new ArrayList[numberOfBars];

        for (int n = 0; n < yAxis.length; n++) {
            yAxis[n] = new ArrayList<>();
            xAxisTimestamps[n] = new ArrayList<>();
        }
    }

    public void addBarEntry(long xValueTimestamp, float yValue) {
        // Only series 0 receives the value.
        yAxis[0].add(yValue);
        xAxisTimestamps[0].add(xValueTimestamp);
        Log.d("overview", "addBarEntry:" + formatter.format(xValueTimestamp));
    }

    public void addBarEntry(long xValueTimestamp, float yValue, int barNumber) {
        // barNumber must be below the series count or the array index fails.
        yAxis[barNumber].add(yValue);
        xAxisTimestamps[barNumber].add(xValueTimestamp);
        Log.d("overview", "addBarEntry:" + formatter.format(xValueTimestamp));
    }

    public ArrayList<BarEntry> getDataSet() {
        ArrayList<BarEntry> mBarEntries = new ArrayList<>();

        TreeMap<String, Integer> treeMap = new TreeMap<String, Integer>();
        //create a list of all entries
        for (int n = 0; n < yAxis.length; n++) {
            for (int i = 0; i < yAxis[n].size(); i++) {
                // Each key is the formatted date plus " - " plus the series number, mapped to the
                // entry's position in its series. Two entries of one series that format alike keep
                // only the later position, so one value per period and series is shown.
                treeMap.put(formatter.format(xAxisTimestamps[n].get(i)) + " - " + n, i);
            }
        }

        //include every period (day/week/month) between the two timestamps, not just the logged dates
        allDates = getListOfDaysBetweenTwoDates(minTimestamp, maxTimestamp, calendarPeriodResolution);

        //loop through all available dates
        for (int date = 0; date < allDates.size(); date++) {
            // A stored value lands on this period only if its timestamp formats to the same string
            // as the period start, so a pattern finer than the period unit would leave values
            // unmatched.
            String dateString = formatter.format(allDates.get(date));
            float[] y = new float[yAxis.length];
            //create bars for the date available
            for (int bar = 0; bar < yAxis.length; bar++) {
                String key = dateString + " - " + bar;
                if (treeMap.containsKey(key)) {
                    y[bar] = yAxis[bar].get(treeMap.get(key));
                } else {//if not set to 0 , indicate that we added it on purpose for nice display of empty bars
                    y[bar] = 0f;
                }
            }
            // x is the period index, not a timestamp; getDateFromValue maps it back.
            mBarEntries.add(new BarEntry(date, y));
        }
        return mBarEntries;
    }

    public int getVisibleBars() {
        long timeDifference = maxTimestamp - minTimestamp;
        //decide on the optimum number of visibile bars
        int visibleBars;
        if (calendarPeriodResolution == Calendar.HOUR_OF_DAY) {
            // Spans are truncated. Months count as 30 days and years as 365, so a 59-day span at
            // MONTH gives 1 bar.
            visibleBars = (int) TimeUnit.MILLISECONDS.toHours(timeDifference);//1 bar = 1 hour
        } else if (calendarPeriodResolution == Calendar.DAY_OF_WEEK) {
            visibleBars = (int) TimeUnit.MILLISECONDS.toDays(timeDifference);// 1 bars = 1 day
        } else if (calendarPeriodResolution == Calendar.MONTH) {
            visibleBars = (int) ((float) TimeUnit.MILLISECONDS.toDays(timeDifference) / 30);//1 bar = 1 month
        } else if (calendarPeriodResolution == Calendar.YEAR) {
            visibleBars = (int) ((float) TimeUnit.MILLISECONDS.toDays(timeDifference) / 365);//1 bar = 1 year
        } else {
            visibleBars = (int) TimeUnit.MILLISECONDS.toDays(timeDifference);//1 bar = 1 day
        }
        return visibleBars;
    }

    public Date getDateFromValue(int value) {
        if (allDates.size() > value && value >= 0) {
            return allDates.get(value);
        } else {
            return null;
        }
    }

    public IAxisValueFormatter getDateAxisFormatter() {
        return dateAxisFormatter;
    }

    class TwoDimInt {
        Integer set;
        Integer entry;

        public TwoDimInt(Integer set, Integer entry) {
            this.set = set;
            this.entry = entry;
        }
    }

    //********************** HELPERS *****************************/

    private List<Date> getListOfDaysBetweenTwoDates(long startDate, long endDate, int calendarResolution) {
        Log.v("today", "startDate:" + formatter.format(new Date(startDate)));
        Log.v("today", "endDate:" + formatter.format(new Date(endDate)));

        List<Date> dates = new ArrayList<Date>();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startDate);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endDate);

        // The loop collects each period start from startDate while it is before endDate, so
        // endDate itself is left out. Two times 3 days apart at DATE give 3 dates, and equal or
        // reversed times give none.
        while (start.before(end)) {
            dates.add(start.getTime());
            start.add(calendarResolution, 1); // increment with 1 day, week or month
        }
        return dates;
    }
}

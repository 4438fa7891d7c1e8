/*
 * Shows statistics for a chosen date range: a savings history chart, a pie chart of how the total
 * is split, a list of the split items, and tabs to switch between savings, income and expenses.
 * onCreateView binds the views and wires the spinner, the tabs and the range dialog so that each
 * user action calls into StatsViewModel. The view model fetches the data and answers through its
 * Callback. onLoaded leads to refresh, which redraws every widget from one StatsSection;
 * noStatsYet swaps in the empty layout. The callback must be assigned before viewModel.init(),
 * because init calls it straight away.
 */
package com.ixvofen.upsave.ui.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.PieEntry;
import com.ixvofen.upsave.Analytics;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.stats.Stats;
import com.ixvofen.upsave.entities.stats.StatsSection;
import com.ixvofen.upsave.entities.stats.TotalItem;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.dialogs.InfoDialog;
import com.ixvofen.upsave.ui.goal.StatsDateSpinnerAdapter;
import com.ixvofen.upsave.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.slybeaver.slycalendarview.SlyCalendarDialog;

public class StatsFragment extends Fragment {

    ScrollView notempty;
    ConstraintLayout empty;
    OverallSavingBarChart savingsChart;
    Spinner savingsChartDateSpinner;
    StatsPieChart statsPieChart;
    StatsTransactionAdapter statsAdapter;

    TextView totalView, totalDescView, distributionChartTitle, statsTitle;
    LinearLayoutManager linearLayoutManager;
    RecyclerView statsList;

    StatsViewModel viewModel;

    SlyCalendarDialog rangeCalendarDialog;

    Analytics analytics;
    TextView dateRangeView;
    /**
     * refresh indexes this array by the section value, so each tab's position must match the
     * section constant stored in its tag.
     */
    TextView[] tabs = new TextView[3];
    CardView dateRangeBtn;

    public StatsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stats, container, false);

        // Without an activity, the inflated view is dropped and nothing below is wired, so the
        // fragment gets no view.
        if (getActivity() == null) {
            //Activity not available
            return null;
        }
        //Init view model
        viewModel = new ViewModelProvider(this).get(StatsViewModel.class);

        analytics = new Analytics(getContext());
        //init view
        notempty = view.findViewById(R.id.notempty);
        empty = view.findViewById(R.id.empty);
        savingsChart = view.findViewById(R.id.savingsChart);
        savingsChartDateSpinner = view.findViewById(R.id.savingsChartDateSpinner);
        //spinner
        StatsDateSpinnerAdapter byDatesAdapter = new StatsDateSpinnerAdapter(getContext(), R.layout.item_date_spinner, getResources().getStringArray(R.array.by_dates));
        savingsChartDateSpinner.setAdapter(byDatesAdapter);
        byDatesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The first entry is selected before the listener is attached.
        savingsChartDateSpinner.setSelection(0);
        savingsChartDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // The selected index is used directly as the chart resolution; setChartResolution
                // refetches, and refresh reads the same spinner position again when it configures
                // savingsChart.
                viewModel.setChartResolution(savingsChartDateSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        //stats sections tabs
        tabs[0] = view.findViewById(R.id.savingsTab);
        tabs[1] = view.findViewById(R.id.incomeTab);
        tabs[2] = view.findViewById(R.id.expensesTab);
        // Each tab carries its section constant as an Integer tag, which tabClick reads back.
        tabs[0].setTag(Stats.SAVINGS);
        tabs[1].setTag(Stats.INCOME);
        tabs[2].setTag(Stats.EXPENSES);
        tabs[0].setOnClickListener(tabClick);
        tabs[1].setOnClickListener(tabClick);
        tabs[2].setOnClickListener(tabClick);
        //total view
        totalView = view.findViewById(R.id.totalItems);
        totalDescView = view.findViewById(R.id.totalItemsDesc);
        //distribution chart
        statsPieChart = view.findViewById(R.id.distributionChart);
        //date range
        dateRangeView = view.findViewById(R.id.dateRange);
        dateRangeBtn = view.findViewById(R.id.dateRangeBtn);
        dateRangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add calendar fragment
                if (rangeCalendarDialog.isAdded()) {
                    return;
                } else {
                    //restore the last selected range
                    rangeCalendarDialog.setStartDate(viewModel.startDate)
                            .setEndDate(viewModel.endDate);
                    //show
                    rangeCalendarDialog.show(getParentFragmentManager(), "date_range_select");
                }
            }
        });
        //chart ui
        distributionChartTitle = view.findViewById(R.id.distributionChartTitle);
        statsTitle = view.findViewById(R.id.statsTitle);
        //Calendar dialog
        rangeCalendarDialog = new SlyCalendarDialog()
                .setSingle(false)
                .setCallback(new SlyCalendarDialog.Callback() {
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes) {
                        // In range mode the dialog can return without one of the dates; the user
                        // is told to pick a full range and the view model is left unchanged.
                        if (firstDate == null || secondDate == null) {
                            InfoDialog.show(getContext(), R.string.info_select_date_range);
                            return;
                        }
                        //submit range
                        viewModel.setDateRange(firstDate.getTime(), secondDate.getTime());
                    }
                });
        //Stats list
        statsList = view.findViewById(R.id.chartItems);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        statsAdapter = new StatsTransactionAdapter(getContext());
        statsList.setLayoutManager(linearLayoutManager);
        statsList.setAdapter(statsAdapter);
        //Set view model callback
        viewModel.callback = new StatsViewModel.Callback() {
            @Override
            public void onLoaded(StatsSection stats, int section) {
                refresh(stats, section);
            }

            @Override
            public void onDateRangeChanged(Date startDate, Date endDate) {
                //Set date range desc
                dateRangeView.setText(getString(R.string.date_from_to,
                        Formatter.formatDate(viewModel.startDate, getContext()),
                        Formatter.formatDate(viewModel.endDate, getContext())));
            }

            @Override
            public void noStatsYet() {
                notempty.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }

            @Override
            public void error(String message) {
                // Only acts while attached, and the host is cast to MainActivity, so this fragment
                // expects to live in that activity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).checkInternet();
                }
            }
        };

        //Fetch stats
        viewModel.init();

        return view;
    }

    /**
     * Redraws everything from one section's data; section must be a valid index into tabs.
     */
    public void refresh(StatsSection stats, int section) {
        // Stops when Utils.isContextValid rejects the current context, since every step below uses
        // getContext() for colors, strings or currency.
        if (!Utils.isContextValid(getContext())) return;
        //Show content
        notempty.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        //Set tabs style
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(getContext(), R.color.textOnSecondaryDisabled));
        }
        tabs[section].setTextColor(ContextCompat.getColor(getContext(), R.color.textOnSecondary));
        //format stats data into chart
        List<TotalItem> statsData = stats.getDistribution();
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Only amounts become slices, in list order; the adapter tints row i with
        // Utils.getColorAtIndex(context, i), so slice order follows row order.
        for (int i = 0; i < statsData.size(); i++) {
            entries.add(new PieEntry(statsData.get(i).amount));
        }
        // Colors must be set before setData, because StatsPieChart.setData copies chartColors into
        // the new data set.
        statsPieChart.setChartColors(Utils.toIntArray(Utils.getAllColors(getContext())));
        statsPieChart.setData(entries);
        //Hide piechart if only showing one item
        if (statsData.size() <= 1) {
            statsPieChart.setVisibility(View.GONE);
            totalView.setVisibility(View.GONE);
            totalDescView.setVisibility(View.GONE);
        } else {
            statsPieChart.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.VISIBLE);
            totalDescView.setVisibility(View.VISIBLE);
        }
        //get chart resolution and dates
        savingsChart.currencyCode = UserService.getPreferredCurrency(getContext());
        savingsChart.setResolutionAndDate(savingsChartDateSpinner.getSelectedItemPosition(), viewModel.startDate, viewModel.endDate);
        savingsChart.setData(stats.history);
        //set list items
        statsAdapter.setItems(statsData);
        //set total view
        totalView.setText(Formatter.formatPriceCurrencyShort(stats.getTotal(), UserService.getPreferredCurrency(getContext())));
        //Set date range desc
        statsTitle.setText(getString(R.string.date_from_to,
                Formatter.formatDate(viewModel.startDate, getContext()),
                Formatter.formatDate(viewModel.endDate, getContext())));

        // Any section other than SAVINGS or INCOME is labelled as expenses.
        if (section == Stats.SAVINGS) {
            totalDescView.setText(R.string.savings);
            distributionChartTitle.setText(R.string.savings_distribution);

        } else if (section == Stats.INCOME) {
            totalDescView.setText(R.string.income);
            distributionChartTitle.setText(R.string.your_income_sources);
        } else {
            totalDescView.setText(R.string.expenses);
            distributionChartTitle.setText(R.string.expenses_distribution);
        }
    }


    /**
     * Created as a field initializer, so it already exists when onCreateView attaches it to the
     * tabs; setSection only reselects from the cached stats and does not fetch.
     */
    public View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewModel.setSection((Integer) v.getTag());
        }
    };
}

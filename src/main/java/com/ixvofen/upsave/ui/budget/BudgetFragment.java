/*
 * Shows one month's budget: a month header with previous and next arrows, totals for spending and
 * money left for saving, and the category list through BudgetAdapter. onCreateView wires the
 * views, gets a fragment-scoped BudgetViewModel, assigns its Callback and only then calls init,
 * because the view model reports back through that callback at once. Month arrows,
 * swipe-to-refresh and onResume all go through the view model, which answers with onMonthSet and
 * then either onBudgetLoaded or error. Adapter taps open the category, add-transaction,
 * transactions and edit screens for the month currently selected.
 */
package com.ixvofen.upsave.ui.budget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.ixvofen.upsave.Analytics;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Budget;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.entities.Transaction;
import com.ixvofen.upsave.network.Resource;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;
import com.ixvofen.upsave.ui.addTransaction.AddTransactionActivity;
import com.ixvofen.upsave.ui.budget.edit.EditBudgetActivity;
import com.ixvofen.upsave.ui.category.CategoryActivity;
import com.ixvofen.upsave.ui.main.MainActivity;
import com.ixvofen.upsave.ui.transactions.TransactionsActivity;

import java.util.Arrays;
import java.util.Date;

public class BudgetFragment extends Fragment {

    RecyclerView budgetList;
    LinearLayoutManager layoutManager;
    BudgetAdapter budgetAdapter;
    AppBarLayout appBarLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView leftForSavingAmount;
    TextView plannedSavingAmount;
    TextView expensesView;
    Analytics analytics;
    BudgetViewModel viewModel;
    TextView monthTitle;
    ImageView editBtn;
    ImageView nextMonthBtn;
    ImageView prevMonthBtn;
    ImageView transactionsBtn;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_budget, container, false);
        // Returning here leaves every field below unset when there is no host activity.
        if (getActivity() == null) return null;
        //init view model
        viewModel = new ViewModelProvider(this).get(BudgetViewModel.class);

        analytics = new Analytics(getContext());

        appBarLayout = root.findViewById(R.id.AppBarLayout);
        expensesView = root.findViewById(R.id.totalExpense);
        transactionsBtn = root.findViewById(R.id.transactionsBtn);
        // Both header buttons pass the view model's month, which is zero-based as in Calendar,
        // together with its year.
        transactionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TransactionsActivity.openActivity(getContext(), viewModel.getMonth(), viewModel.getYear());
            }
        });

        editBtn = root.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditBudgetActivity.openActivity(getContext(), viewModel.getMonth(), viewModel.getYear());
            }
        });
        //init swipe refresh
        swipeRefreshLayout = root.findViewById(R.id.swiperefresh);
        // A pull forces a remote load, unlike the plain refresh from onResume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.refresh(true);
            }
        });

        //Init month UI
        monthTitle = root.findViewById(R.id.monthTitle);
        nextMonthBtn = root.findViewById(R.id.nextMonth);
        // Arrow visibility is not set here; onMonthSet recomputes it after every month change.
        nextMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.nextMonth();
            }
        });
        prevMonthBtn = root.findViewById(R.id.prevMonth);
        prevMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.prevMonth();
            }
        });


        leftForSavingAmount = root.findViewById(R.id.leftForSavingAmount);
        plannedSavingAmount = root.findViewById(R.id.plannedSavingAmount);

        budgetList = root.findViewById(R.id.goals);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        budgetAdapter = new BudgetAdapter(getContext());


        budgetList.setLayoutManager(layoutManager);
        budgetList.setAdapter(budgetAdapter);
        // Every callback works on the month selected in the view model, which need not be the
        // current month.
        budgetAdapter.setClickListener(new BudgetAdapter.ItemClickListener() {
            @Override
            public void onCategoryClick(View view, int position, Category category) {
                CategoryActivity.openActivity(getActivity(), category, Transaction.EXPENSE, viewModel.getMonth(), viewModel.getYear());
            }

            @Override
            public void onPlusClick(View view, int position, Category category) {
                AddTransactionActivity.openActivity(getContext(), category, viewModel.getMonth(), viewModel.getYear());
            }

            // Reached from the empty-state help button; opens the getting-started web page with
            // the localized title.
            @Override
            public void onGettingStarted() {
                //Getting Started page
                WebActivity.openActivity(getContext(), "https://budget-app.example/getting-started", getString(R.string.getting_started));

            }

            @Override
            public void onCategoryLongClick(View view, int position, Category category) {

            }

            @Override
            public void onIncomeClick() {
                // The income row has no real Category, so the adapter builds one from the budget's
                // planned and received income.
                CategoryActivity.openActivity(getActivity(), budgetAdapter.getIncomeCategory(), Transaction.INCOME, viewModel.getMonth(), viewModel.getYear());
            }

            @Override
            public void onIncomePlusClick() {
                // Uses the overload that takes no category, unlike onPlusClick for category rows.
                AddTransactionActivity.openActivity(getContext(), viewModel.getMonth(), viewModel.getYear());
            }


        });
        //Listen to view model call back
        viewModel.callback = new BudgetViewModel.Callback() {

            //When month is set/changed
            @Override
            public void onMonthSet(Date month) {
                //Update UI
                monthTitle.setText(Formatter.getMonthYear(month, getContext()));
                // The next arrow is hidden on the current month, so this button cannot move past
                // it.
                if (viewModel.isShowingThisMonth()){
                    //Hide goto next month button, if we are showing this month
                    nextMonthBtn.setVisibility(View.GONE);
                } else {
                    //Show goto next month button
                    nextMonthBtn.setVisibility(View.VISIBLE);
                }
                //Check if we can go back to prev month
                if(viewModel.canShowGotoLastMonth()){
                    // The previous arrow is hidden on the account's creation month; see
                    // canShowGotoLastMonth for the cut-off.
                    prevMonthBtn.setVisibility(View.VISIBLE);
                } else {
                    prevMonthBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBudgetLoaded(Resource<Budget> resource) {
                // The answer may arrive after the fragment has lost its context, so nothing is
                // touched then.
                if (!Utils.isContextValid(getContext())) return;
                // Stops the spinner after both forced and plain loads; the call has no effect when
                // no refresh is showing.
                swipeRefreshLayout.setRefreshing(false);
                //No data
                if (resource.data == null) {
                    // Null data puts the adapter into its single empty-state row and clears the
                    // previous month's saving amounts.
                    budgetAdapter.setBudget(null, viewModel.isShowingThisMonth());
                    expensesView.setText(R.string.no_data);
                    leftForSavingAmount.setText("");
                    plannedSavingAmount.setText("");
                    return;
                }

                //OK data
                budgetAdapter.setBudget(resource.data, viewModel.isShowingThisMonth());
                // Money left for saving comes from Budget.getLeftForSaving and is shown against
                // the planned saving below it.
                double left = resource.data.getLeftForSaving();
                leftForSavingAmount.setText(Formatter.formatPriceCurrencyShort(left, UserService.getPreferredCurrency(getContext())));
                plannedSavingAmount.setText("/" + Formatter.formatPriceCurrencyShort(resource.data.budgetPlan.plannedSaving, UserService.getPreferredCurrency(getContext())));

                expensesView.setText(Formatter.formatPriceCurrencyShort(resource.data.getTotalSpent(), UserService.getPreferredCurrency(getContext())));


                // The checks run in this order. With planned saving 500, 600 left is green, 200
                // left keeps the normal text colour, and -50 is red. With planned saving 0, a left
                // of 0 is green, because the first test already passes.
                if (left >= resource.data.budgetPlan.plannedSaving) {
                    leftForSavingAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
                } else if (left <= 0) {
                    leftForSavingAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.redColor));
                } else {
                    leftForSavingAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.textOnSecondary));
                }
            }

            @Override
            public void error() {
                // The host is assumed to be MainActivity; the cast fails under any other activity.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).checkInternet();
            }
        };

        // init calls refresh, which calls callback.onMonthSet synchronously, so the callback and
        // every view it touches must be set above first.
        viewModel.init();


        return root;
    }

    /**
     * Shows a dialog titled with the transaction's name that offers a single delete item.
     */
    public void showTransactionMenu(final Transaction transaction) {
        if (getActivity() == null) return;
        new MaterialDialog.Builder(getActivity())
                .title(transaction.getName())
                .items(Arrays.asList(getString(R.string.delete)))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    }
                })
                .show();


    }


    @Override
    public void onResume() {
        super.onResume();
        // On first show this runs after onCreateView's init, so the budget is requested twice.
        // Later it reloads whenever the screen returns, for example after an add or edit screen
        // closes.
        refresh();
    }

    public void refresh() {
        // Non-forced reload of the month currently selected.
        viewModel.refresh();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}

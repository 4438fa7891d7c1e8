/*
 * Edits one month's budget plan: the screen reads month and year from the launching intent, asks
 * EditBudgetViewModel to load the plan, and shows a shimmer until onBudgetLoaded passes the plan
 * to refresh. After that, the CategoryAdapter's budget field is the one copy being edited. The
 * income field, category rows, icon picker result and delete actions all change it in place, and
 * each change recomputes plannedSaving and redraws the saving label. Saving copies the month and
 * income into the plan, hands it to the view model, and on success drops cached plans and closes
 * the screen. The view model callback is assigned before init so the load result has a receiver.
 */
package com.ixvofen.upsave.ui.budget.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.BudgetPlan;
import com.ixvofen.upsave.entities.Category;
import com.ixvofen.upsave.helpers.CurrencyEditText;
import com.ixvofen.upsave.helpers.recyclerHelper.RecyclerViewHelper;
import com.ixvofen.upsave.helpers.recyclerHelper.RecyclerViewHelperCallback;
import com.ixvofen.upsave.repositories.BudgetRepository;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.iconpicker.IconPickerActivity;

import java.util.Arrays;

public class EditBudgetActivity extends AppCompatActivity {

    /**
     * month is passed on to EditBudgetViewModel.init, which sets it as the Calendar month, so it
     * is 0-based.
     */
    public static void openActivity(Context context, int month, int year) {
        Intent intent = new Intent(context, EditBudgetActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        context.startActivity(intent);
    }

    TextView savingView;
    CurrencyEditText plannedIncomeView;
    TextView dateTitle;
    LinearLayoutManager layoutManager;
    EditBudgetViewModel viewModel;
    MaterialButton saveBtn;
    MaterialButton newExpense;
    RecyclerView list;
    RecyclerViewHelper recyclerViewHelper;
    ShimmerFrameLayout shimmerFrameLayout;
    NestedScrollView root;

    /**
     * Remembers the row whose icon is being picked. It is set when the icon is tapped and read
     * when the picker returns, because the result carries only the icon and color.
     */
    int categoryTempPosition=0;
    /*
    List & Adapter
     */
    CategoryAdapter categoryAdapter;

    Context context;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_budget);
        context = this;
        activity = this;
        viewModel = new ViewModelProvider(this).get(EditBudgetViewModel.class);


        //Lock to portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Add custom action bar with back button on left
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Back listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dateTitle = findViewById(R.id.dateTxt);
        plannedIncomeView = findViewById(R.id.plannedIncome);
        savingView = findViewById(R.id.plannedSaving);

        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        root = findViewById(R.id.root);

        // The content stays hidden behind the shimmer until onBudgetLoaded swaps them.
        root.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);

        plannedIncomeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes can arrive before the plan is loaded, and they are ignored until
                // then. After loading, every change updates the income and recomputes the saving.
                if (categoryAdapter.budget == null)
                    return;
                categoryAdapter.budget.plannedIncome = plannedIncomeView.getCleanDoubleValue();
                categoryAdapter.budget.calculatePlannedSaving();
                savingView.setText(Formatter.formatPriceCurrencyShort(categoryAdapter.budget.plannedSaving, UserService.getPreferredCurrency(context)));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newExpense = findViewById(R.id.addBtn);
        newExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryAdapter.newCategory();
            }
        });

        /*
        Ui setup
         */
        //List & Adapter
        list = findViewById(R.id.list);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        categoryAdapter = new CategoryAdapter(context);
        list.setLayoutManager(layoutManager);
        list.setAdapter(categoryAdapter);
        //Change color for swipe layout, and add delete icon
        recyclerViewHelper = new RecyclerViewHelper(list, this, R.color.redColor, R.color.colorSecondaryDark, R.drawable.ic_delete_24);
        recyclerViewHelper.setAdapter(categoryAdapter);
        recyclerViewHelper.setDraggable(true);
        recyclerViewHelper.setSwipable(true);
        recyclerViewHelper.setOnDraggedListener(new RecyclerViewHelper.OnDraggedListener() {
            @Override
            public void onDrop(int oldPos, int newPos) {
                Log.v("DRAG", "old:" + oldPos + " new:" + newPos);
            }
        });
        recyclerViewHelper.setOnSwipedListener(new RecyclerViewHelperCallback.OnSwipedListener() {
            @Override
            public void onSwiped(int position) {
                Log.v("DRAG", "position:" + position);
                // A swipe removes the category through the adapter, which also triggers
                // onExpensesChange.
                categoryAdapter.onItemDismiss(position);
            }
        });

        categoryAdapter.setClickListener(new CategoryAdapter.ItemClickListener() {
            @Override
            public void onCategoryRemoved(View view, int position, Category category) {
                if (categoryAdapter.budget == null)
                    return;
                categoryAdapter.removeCategory(position);

                //Update saving calculation
                categoryAdapter.budget.plannedIncome = plannedIncomeView.getCleanDoubleValue();
                categoryAdapter.budget.calculatePlannedSaving();
                //Update ui
                savingView.setText(Formatter.formatPriceCurrencyShort(categoryAdapter.budget.plannedSaving, UserService.getPreferredCurrency(context)));
            }

            @Override
            public void onCategoryIconClicked(View view, int position,Category category) {
                categoryTempPosition=position;
                // 5846 is the request code that onActivityResult checks for, and the category's
                // current color is passed to the picker.
                IconPickerActivity.openActivity(activity,5846,category.colorId);
            }

            @Override
            public void onLongClick(View view, int position,Category category) {
                showCategoryItemMenu(category,position);
            }

            @Override
            public void onExpensesChange() {
                //Update saving calculation
                if (categoryAdapter.budget == null)
                    return;
                // The income is not re-read here, because the income watcher keeps the plan's
                // plannedIncome current.
                categoryAdapter.budget.calculatePlannedSaving();
                //Update ui
                savingView.setText(Formatter.formatPriceCurrencyShort(categoryAdapter.budget.plannedSaving, UserService.getPreferredCurrency(context)));
            }
        });


        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryAdapter.budget == null)
                    return;
                BudgetPlan budgetPlan = categoryAdapter.budget;
                // Month and income are copied into the plan just before saving, so the stored plan
                // carries the month chosen at launch and the last typed income.
                budgetPlan.month = viewModel.getMonthDate();
                budgetPlan.plannedIncome = plannedIncomeView.getCleanDoubleValue();
                viewModel.save(budgetPlan);
            }
        });

        viewModel.callback = new EditBudgetViewModel.Callback() {
            @Override
            public void onBudgetLoaded(BudgetPlan budgetPlan) {
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
                refresh(budgetPlan);
            }

            @Override
            public void onSaved() {
                //Delete cached version of budget plans if there are any
                BudgetRepository.invalidateBudget(context);
                //Close the activity
                finish();
            }

            @Override
            public void onError(String msg) {

            }
        };


        // Both extras are required. The getIntExtra defaults of 0 are never used, because missing
        // extras close the screen instead.
        if (getIntent().hasExtra("month") && getIntent().hasExtra("year"))
            viewModel.init(getIntent().getIntExtra("month", 0), getIntent().getIntExtra("year", 0));
        else
            finish();

    }

    public void refresh(BudgetPlan budgetPlan) {
        // setBudget runs before the income text is set, because plannedIncomeView.setText fires
        // the income watcher, which needs the budget in the adapter to recompute the saving.
        categoryAdapter.setBudget(budgetPlan);
        dateTitle.setText(Formatter.getMonthYear(viewModel.getMonthDate(), context));
        budgetPlan.calculatePlannedSaving();
        savingView.setText(Formatter.formatPriceCurrencyShort(budgetPlan.plannedSaving, UserService.getPreferredCurrency(context)));
        plannedIncomeView.setCurrency(UserService.getPreferredCurrencySymbol(context));
        plannedIncomeView.setText(Formatter.formatPriceNoCurrency(budgetPlan.plannedIncome));
    }

    public void showCategoryItemMenu(Category category, int pos) {
        if(activity==null)
            return;
        new MaterialDialog.Builder(activity)
                .title(category.getName())
                .items(Arrays.asList(getString(R.string.delete)))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The menu has a single delete item, so index 0 is its only choice.
                        if (position == 0) {
                            categoryAdapter.removeCategory(pos);
                        }
                    }
                })
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for request 5846 are applied. A missing icon extra gives a null iconUrl
        // and a missing color extra gives color 0. The remembered row is then reset to 0.
        if (resultCode == RESULT_OK && requestCode == 5846) {
            String iconUrl = null;
            if (data.hasExtra("arg_icon_url"))
                iconUrl = data.getStringExtra("arg_icon_url");
            categoryAdapter.updateCategoryIconColor(data.getIntExtra("arg_color_pos", 0), iconUrl,categoryTempPosition);
            categoryTempPosition = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}

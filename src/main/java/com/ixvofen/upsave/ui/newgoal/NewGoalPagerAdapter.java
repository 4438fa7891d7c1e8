/*
 * Builds and holds the three pages of a new or edited savings goal: a title and image page, an
 * amount page with its own number keyboard and a money graphic, and a start and target date page
 * with a save button. All three page views are inflated once in the constructor and reused, and
 * each is added to or removed from the pager on demand. Values the user enters live in views and
 * in the date and image fields until save copies them into the view model's goal. Navigation, the
 * system photo picker and the actual save are left to the ClickListener host. Call init or refresh
 * after construction to fill the fields.
 */
package com.ixvofen.upsave.ui.newgoal;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.helpers.CurrencyEditText;
import com.ixvofen.upsave.helpers.DatePicker;
import com.ixvofen.upsave.helpers.ImagePicker;
import com.ixvofen.upsave.helpers.SimpleNumberKeyboard;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.services.UserService;

import java.util.Date;

public class NewGoalPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Host callbacks for paging, the API 30+ photo picker and saving; used from click handlers, so
     * it must be non-null.
     */
    ClickListener clickListener;
    NewGoalViewModel viewModel;
    ImagePicker imagePicker;
    /**
     * Null means no date chosen; the picker callbacks set these and the text watchers reset them
     * to null when a date field is emptied.
     */
    Date targetDate, startDate;
    DatePicker targetDatePicker, startDatePicker;
    DaySelectDialog remindMeDayPicker;
    DayOfMonthSelectDialog remindMeDayOfMonthPicker;
    TimePickerDialog remindMeTimePicker;
    String[] dayOfWeekDays;

    TextView page2title;
    ImageView piggyImg;
    ConstraintLayout root2;
    TextView subgoalsTitle;
    TextView subgoalsAmount;
    MaterialButton next1, next2, next3;
    CurrencyEditText totalLayout;
    TextInputLayout titleLayout;
    TextInputLayout dateLayout;
    TextInputLayout startDateLayout;
    MaterialButton saveBtn;
    CardView imgCardView;
    ImageView goalImg;
    TextView reminderDayOfWeek;
    TextView reminderDayOfMonth;
    TextView reminderTime;
    Spinner reminderIntervalSpinner;
    /**
     * Bitmap picked through setImg; stays null until an image is picked, and save only overwrites
     * the goal's image when it is non-null.
     */
    Bitmap img;
    AppCompatActivity activity;
    /**
     * One image per amount threshold in refreshMoneyGraphic, filled from money1..money10 on page
     * 2.
     */
    ImageView[] money = new ImageView[10];
    RequestOptions placeholderOptions;
    View numberKeyboardLayout;
    SimpleNumberKeyboard numberKeyboard;
    View page1View, page2View, page3View;

    /**
     * Implemented by the host, which moves the pager, opens the newer photo picker and performs
     * the save.
     */
    public interface ClickListener {
        void onOpenPhotoPicker();

        void onGotoPage(int page);

        void onSave();
    }

    public NewGoalPagerAdapter(AppCompatActivity context, ClickListener clicklistener, NewGoalViewModel viewModel) {
        this.context = context;
        this.activity = context;
        clickListener = clicklistener;
        this.viewModel = viewModel;

        dayOfWeekDays = context.getResources().getStringArray(R.array.remind_me_days);
        placeholderOptions = new RequestOptions()
                .centerCrop()
                .override(200, 200).fallback(R.drawable.ic_image_icon)
                .placeholder(R.drawable.ic_image_icon);

        // Hides the page 1 piggy image and page 2 title while the soft keyboard is shown, to free
        // space. Both fields are assigned further down in this constructor.
        Utils.setKeyboardVisibilityListener(context, new OnDoneListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    piggyImg.setVisibility(View.GONE);
                    page2title.setVisibility(View.GONE);
                } else {
                    piggyImg.setVisibility(View.VISIBLE);
                    page2title.setVisibility(View.VISIBLE);
                }
            }
        });

        {
            // Page 1: title and goal image; tapping the image card picks the photo source by
            // Android version.
            page1View = LayoutInflater.from(this.context).inflate(R.layout.slide_new_goal_1, null);
            piggyImg = page1View.findViewById(R.id.piggy);
            titleLayout = page1View.findViewById(R.id.goalTitle);
            next1 = page1View.findViewById(R.id.nextBtn);
            next1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onGotoPage(1);
                }
            });
            imagePicker = new ImagePicker(context);
            imgCardView = page1View.findViewById(R.id.goalImgCard);
            goalImg = page1View.findViewById(R.id.goalImg);
            imgCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On Android 11 (API R) and later the host opens the picker; older versions
                    // use ImagePicker, whose permission results arrive through
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        clicklistener.onOpenPhotoPicker();
                    } else {
                        imagePicker.openPicker(1287);
                    }
                }
            });
        }
        {
            // Page 2: the amount is entered only through SimpleNumberKeyboard, which appends or
            // removes characters in totalLayout's text.
            page2View = LayoutInflater.from(this.context).inflate(R.layout.slide_new_goal_2, null);
            totalLayout = page2View.findViewById(R.id.total);
            totalLayout.setCurrency(UserService.getPreferredCurrencySymbol(context));
            // Starts at "0", so the first digits are appended to that text and read back through
            // getCleanDoubleValue.
            totalLayout.setText("0");

            root2 = page2View.findViewById(R.id.root);
            page2title = page2View.findViewById(R.id.title);
            money[0] = page2View.findViewById(R.id.money1);
            money[1] = page2View.findViewById(R.id.money2);
            money[2] = page2View.findViewById(R.id.money3);
            money[3] = page2View.findViewById(R.id.money4);
            money[4] = page2View.findViewById(R.id.money5);
            money[5] = page2View.findViewById(R.id.money6);
            money[6] = page2View.findViewById(R.id.money7);
            money[7] = page2View.findViewById(R.id.money8);
            money[8] = page2View.findViewById(R.id.money9);
            money[9] = page2View.findViewById(R.id.money10);

            numberKeyboardLayout = page2View.findViewById(R.id.number_keyboard);
            numberKeyboard = new SimpleNumberKeyboard(context, numberKeyboardLayout);
            numberKeyboard.setChangedListener(new SimpleNumberKeyboard.ChangedListener() {
                @Override
                public void onInput(String input) {
                    // The limit is checked before appending, so digits are accepted while the
                    // current value is under 1e8; once it reaches 100,000,000 further input is
                    // ignored until a backspace lowers it.
                    if (totalLayout.getCleanDoubleValue() < 1e8) {
                        totalLayout.setText(totalLayout.getText().toString() + input);
                        refreshMoneyGraphic(totalLayout.getCleanDoubleValue());
                    }
                }

                @Override
                public void onBackSpace() {
                    // An empty field has nothing to delete, and substring(0, -1) would throw.
                    if (totalLayout.getText().toString().length() <= 0) {
                        return;
                    }
                    // Removes the last character, e.g. "250" becomes "25", and the graphic is
                    // redrawn for the new value.
                    totalLayout.setText(totalLayout.getText().toString().substring(0, totalLayout.getText().length() - 1));
                    refreshMoneyGraphic(totalLayout.getCleanDoubleValue());
                }
            });

            subgoalsTitle = page2View.findViewById(R.id.subgoalsTitle);
            // The subgoal summary views start hidden on this page.
            subgoalsTitle.setVisibility(View.GONE);
            subgoalsAmount = page2View.findViewById(R.id.subgoalsAmount);
            subgoalsAmount.setVisibility(View.GONE);

             next2= page2View.findViewById(R.id.nextBtn);
            next2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onGotoPage(2);
                }
            });
        }
        {
            // Page 3: start and target date fields open DatePicker dialogs on tap instead of
            // accepting typed input.
            page3View = LayoutInflater.from(this.context).inflate(R.layout.slide_new_goal_3, null);
            startDateLayout = page3View.findViewById(R.id.startDate);
            startDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openStartDatePicker();
                }
            });
            startDateLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Clearing the field drops the stored date so save writes null rather than a
                    // stale value.
                    if (charSequence.toString().length() == 0) {
                        startDate = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            dateLayout = page3View.findViewById(R.id.targetDate);
            dateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDatePicker();
                }
            });
            dateLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.toString().length() == 0) {
                        targetDate = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Each picker writes the formatted date into its field and keeps the raw Date for
            // saving.
            targetDatePicker = new DatePicker(context, null, new DatePicker.OnDateTimeSetListener() {
                @Override
                public void onSet(Date date, boolean hasTime) {
                    dateLayout.getEditText().setText(Formatter.formatDate(date, context));
                    targetDate = date;
                }
            });
            startDatePicker = new DatePicker(context, null, new DatePicker.OnDateTimeSetListener() {
                @Override
                public void onSet(Date date, boolean hasTime) {
                    startDateLayout.getEditText().setText(Formatter.formatDate(date, context));
                    startDate = date;
                }
            });

            saveBtn = page3View.findViewById(R.id.saveBtn);

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the entered values into the shared goal right before handing off to
                    // the host's onSave.
                    viewModel.goal.name = titleLayout.getEditText().getText().toString();
                    viewModel.goal.total = totalLayout.getCleanDoubleValue();
                    viewModel.goal.dateTarget = targetDate;
                    viewModel.goal.dateStart = startDate;
                    if (img != null) {
                        viewModel.goal.img = img;
                    }
                    clicklistener.onSave();
                }
            });
        }
    }


    /**
     * A null goal means a new goal: the start date defaults to now and the money graphic is
     * emptied; otherwise the fields are filled from the goal.
     */
    public void init(Goal goal) {
        if (goal == null) {
            startDate = new Date();
            startDateLayout.getEditText().setText(Formatter.formatDate(startDate, context));
            refreshClear();
        } else {
            refresh(goal);
        }
    }

    /**
     * Loads every editable field from the goal, including both stored dates, so the pickers open
     * on them. Glide shows the placeholder while loading and the fallback icon when photoUrl is
     * null, cropped to 200x200. The button label depends on whether the view model holds a goal.
     */
    public void refresh(Goal goal) {
        titleLayout.getEditText().setText(goal.name);
        totalLayout.setText(Formatter.formatPriceNoCurrency(goal.total));
        targetDate = goal.dateTarget;
        startDate = goal.dateStart;
        dateLayout.getEditText().setText(Formatter.formatDate(goal.dateTarget, context));
        startDateLayout.getEditText().setText(Formatter.formatDate(goal.dateStart, context));
        Glide.with(context).load(goal.photoUrl).apply(placeholderOptions).into(goalImg);
        refreshMoneyGraphic(goal.total);
        if (viewModel.goal == null) {
            saveBtn.setText(R.string.add_goal);
        } else {
            saveBtn.setText(R.string.save_goal);
        }
    }

    public void refreshClear() {
        refreshMoneyGraphic(0);
    }

    /**
     * Clones page 2's current constraints, changes only bottomLayout's height and applies them
     * back: MATCH_CONSTRAINT stretches it between its constraints, WRAP_CONTENT sizes it to its
     * content.
     */
    public void setBottomLayout2Expanded(boolean isExpanded) {
        ConstraintSet set = new ConstraintSet();
        set.clone(root2);

        if (isExpanded) {
            set.constrainHeight(R.id.bottomLayout, ConstraintSet.MATCH_CONSTRAINT);
        } else {
            set.constrainHeight(R.id.bottomLayout, ConstraintSet.WRAP_CONTENT);
        }

        set.applyTo(root2);
    }

    /*Dialogs*/
    public void openStartDatePicker() {
        // Presets the dialog to the stored date when one exists, so reopening shows the last
        // choice.
        if (startDate != null) {
            startDatePicker.setDate(startDate);
        }
        startDatePicker.show();
    }


    public void openDatePicker() {
        if (targetDate != null) {
            targetDatePicker.setDate(targetDate);
        }
        targetDatePicker.show();
    }


    /**
     * Called by the host with the picked image; it is shown at once but only reaches the goal on
     * save.
     */
    public void setImg(Bitmap bitmap) {
        img = bitmap;
        goalImg.setImageBitmap(bitmap);
    }

    public void onPageSelected(int position) {
        // Position 1 is the amount page, which uses the on-screen number keyboard instead of the
        // soft keyboard.
        if (position == 1) {
            Utils.hideSoftKeyboard(activity);
        }
    }

    /**
     * Hides all money images, then shows one image for each threshold the total reaches. For
     * example, a total of 500 passes 1, 9, 99, 222 and 444, showing money[0], [1], [2], [3] and
     * [5]; a total below 1 shows none.
     */
    public void refreshMoneyGraphic(double total) {
        for (int i = 0; i < money.length; i++) {
            money[i].setVisibility(View.GONE);
        }
        if (total >= 1) {
            money[0].setVisibility(View.VISIBLE);
        }
        if (total >= 9) {
            money[1].setVisibility(View.VISIBLE);
        }
        if (total >= 99) {
            money[2].setVisibility(View.VISIBLE);
        }
        if (total >= 222) {
            money[3].setVisibility(View.VISIBLE);
        }
        if (total >= 444) {
            money[5].setVisibility(View.VISIBLE);
        }
        if (total >= 999) {
            money[6].setVisibility(View.VISIBLE);
        }
        if (total >= 9999) {
            money[7].setVisibility(View.VISIBLE);
        }
        if (total >= 99999) {
            money[8].setVisibility(View.VISIBLE);
        }
        if (total >= 999999) {
            money[9].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Returns the prebuilt view itself as the page key, which isViewFromObject compares by
        // identity; positions outside 0..2 give null, and getCount keeps the pager within that
        // range.
        if (position == 0) {
            //---------------------- Page 1
            container.addView(page1View);
            return page1View;
        } else if (position == 1) {
            //---------------------- Page 2
            container.addView(page2View);
            return page2View;
        } else if (position == 2) {
            //---------------------- Page 3
            container.addView(page3View);
            return page3View;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it is kept in its field and re-added on the next
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    /**
     * Forwards permission results to ImagePicker, which is used for picking on versions below API
     * R.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

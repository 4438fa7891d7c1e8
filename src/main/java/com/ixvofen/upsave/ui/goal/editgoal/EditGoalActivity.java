/*
 * Creates a new goal, or edits an existing one when an "id" extra is present. In edit mode
 * EditGoalViewModel loads the goal, and its callback fills the form through refresh; in add mode
 * the form starts empty with today as the start date. On API 30 and above the photo comes from the
 * system photo picker, and below that from ImagePicker with a result under code 9874; both paths
 * end in loadPhoto. save copies the form onto the loaded goal, or onto a new one, and the view
 * model's success callback sets RESULT_OK, invalidates goals and finishes. Sub-goals can only be
 * opened for a loaded goal and a premium user, and their result (code 5879) triggers a reload.
 */
package com.ixvofen.upsave.ui.goal.editgoal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.upsave.Formatter;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.Utils;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.helpers.CurrencyEditText;
import com.ixvofen.upsave.helpers.DatePicker;
import com.ixvofen.upsave.helpers.ImagePicker;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.goal.subgoals.SubGoalActivity;
import com.ixvofen.upsave.ui.premium.PremiumActivity;
import com.zhihu.matisse.Matisse;

import java.util.Date;
import java.util.List;

public class EditGoalActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    Toolbar toolbar;
    TextInputLayout titleLayout;
    TextInputLayout dateLayout;
    TextInputLayout startDateLayout;
    CurrencyEditText totalLayout;
    ImagePicker imagePicker;
    RequestOptions placeholderOptions;
    ImageView goalIcon;
    /**
     * Holds the newly picked bitmap; it stays null until a photo loads, and only a non-null value
     * replaces the goal's image on save.
     */
    Bitmap icon;
    CardView goalImageCard;
    /**
     * The dates save writes back; they are set by the pickers, by refresh in edit mode, or to the
     * current time for startDate in add mode.
     */
    Date targetDate, startDate;
    DatePicker targetDatePicker, startDatePicker;
    ImageView premiumAddSubgoal1;
    TextView subgoalsTxt;
    ConstraintLayout subgoalLayout;
    EditGoalViewModel viewModel;
    /**
     * Registered in a field initializer, so it exists before the activity is started, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: " + uri);
                    loadPhoto(uri);
                } else {
                    Log.d("PhotoPicker", "No media selected");
                }
            });

    /**
     * Passing an id opens the screen in edit mode, and RESULT_OK comes back only after a
     * successful save.
     */
    public static void openActivityForResult(Activity activity, long goalId, int requestCode) {
        Intent intent = new Intent(activity, EditGoalActivity.class);
        intent.putExtra("id", goalId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Without an "id" extra the screen runs in add mode.
     */
    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, EditGoalActivity.class));
    }

    public static void openActivity(Context context, long goalId) {
        Intent intent = new Intent(context, EditGoalActivity.class);
        intent.putExtra("id", goalId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goal);
        context = this;
        activity = this;
        // The view model comes from ViewModelProvider, so it and its loaded goal survive
        // recreation; the callback below is reassigned on every onCreate.
        viewModel = new ViewModelProvider(this).get(EditGoalViewModel.class);
        //Show back button and setup listener
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleLayout = findViewById(R.id.goalTitle);


        totalLayout = findViewById(R.id.total);
        totalLayout.setCurrency(UserService.getPreferredCurrencySymbol(context));
        // Add mode starts at zero, and refresh overwrites this in edit mode.
        totalLayout.setText("0");

        imagePicker = new ImagePicker(this);
        // Used for the saved photoUrl in refresh: a 200x200 centre crop, with the image icon shown
        // while loading and when the URL is null.
        placeholderOptions = new RequestOptions()
                .centerCrop()
                .override(200, 200)
                .fallback(R.drawable.ic_image_icon)
                .placeholder(R.drawable.ic_image_icon);

        goalIcon = findViewById(R.id.goalImg);
        goalImageCard = findViewById(R.id.goalImgCard);
        goalImageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 30 and above use the system photo picker through pickMedia, and older
                // versions go through ImagePicker, whose result arrives in onActivityResult under
                // 9874.
                if (Build.VERSION.SDK_INT >= 30) {
                    launchPhotoPicker();
                } else
                    imagePicker.openPicker(9874);
            }
        });
        premiumAddSubgoal1 = findViewById(R.id.premiumAddSubgoal1);
        startDateLayout = findViewById(R.id.startDate);
        startDateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStartDatePicker();
            }
        });
        dateLayout = findViewById(R.id.targetDate);
        dateLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        // Each listener writes both the formatted text and the Date field, and save reads the Date
        // field, not the text.
        targetDatePicker = new DatePicker(context, null, new DatePicker.OnDateTimeSetListener() {
            @Override
            public void onSet(Date date, boolean now) {
                dateLayout.getEditText().setText(Formatter.formatDate(date, context));
                targetDate = date;
            }
        });
        startDatePicker = new DatePicker(context, null, new DatePicker.OnDateTimeSetListener() {
            @Override
            public void onSet(Date date, boolean now) {
                startDateLayout.getEditText().setText(Formatter.formatDate(date, context));
                startDate = date;
            }
        });
        subgoalLayout = findViewById(R.id.subgoalLayout);
        subgoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a goal has loaded, so in add mode sub-goals cannot be
                // opened; non-premium users are sent to PremiumActivity instead.
                if (viewModel.goal == null) return;
                if (!UserService.isPremium(context)) {
                    PremiumActivity.openActivity(context, 3);
                } else {
                    // The 5879 result is checked in onActivityResult to reload the goal, so the
                    // sub-goal count and total lock stay current.
                    SubGoalActivity.openActivityForResult(activity, viewModel.goal.id, 5879);
                }
            }
        });
        subgoalsTxt = findViewById(R.id.subgoals);
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Assigned before init below, so the load triggered by init has a callback to report to;
        // onError has an empty body, so load or save errors leave the form unchanged.
        viewModel.callback = new EditGoalViewModel.Callback() {
            @Override
            public void onGoalLoaded(Goal goal) {
                refresh(goal);
            }

            @Override
            public void onGoalSaved() {
                setResult(Activity.RESULT_OK);
                GoalRepository.invalidateGoals(context);
                finish();
            }

            @Override
            public void onError(String message) {

            }
        };
        // getLongExtra's default of 0 is never used, because hasExtra has been checked first.
        if (getIntent().hasExtra("id")) {
            //edit mode
            viewModel.init(getIntent().getLongExtra("id", 0));
        } else {
            //add new mode
            startDate = new Date();
            startDateLayout.getEditText().setText(Formatter.formatDate(startDate, context));

        }
    }

    public void launchPhotoPicker() {
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    public void refresh(Goal goal) {
        // View updates are skipped when Utils.isContextValid rejects the context, because the load
        // callback can arrive later than onCreate.
        if (!Utils.isContextValid(context)) return;
        //Edit mode
        titleLayout.getEditText().setText(goal.name);
        // The currency symbol comes from the CurrencyEditText set in onCreate, so the value is
        // formatted without one.
        totalLayout.setText(Formatter.formatPriceNoCurrency(goal.total));
        // Syncing the fields means that saving without touching the pickers writes back the loaded
        // dates unchanged.
        targetDate = goal.dateTarget;
        startDate = goal.dateStart;
        dateLayout.getEditText().setText(Formatter.formatDate(goal.dateTarget, context));
        startDateLayout.getEditText().setText(Formatter.formatDate(goal.dateStart, context));
        //load image
        Glide.with(context)
                .load(goal.photoUrl)
                .apply(placeholderOptions)
                .into(goalIcon);

        //display subgoals
        if (goal.subgoals.size() > 0) {
            // With sub-goals the total field is disabled, so save re-reads the loaded total; for
            // example, 3 sub-goals gives x_subgoals with 3 and a locked total.
            subgoalsTxt.setText(getString(R.string.x_subgoals, goal.subgoals.size()));
            totalLayout.setEnabled(false);
        } else {
            totalLayout.setEnabled(true);
            subgoalsTxt.setText(R.string.add_subgoal);
        }
        // The premium marker on the sub-goal row is shown only to non-premium users.
        if (!UserService.isPremium(context)) {
            premiumAddSubgoal1.setVisibility(View.VISIBLE);
        } else {
            premiumAddSubgoal1.setVisibility(View.GONE);
        }

    }

    //region Date time pickers

    public void openStartDatePicker() {
        // The picker opens on the current value when there is one; otherwise it keeps whatever
        // date it already has.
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
    //endregion

    public void save() {
        // In edit mode the loaded goal object in the view model is changed in place, so fields not
        // set here, such as id, are kept.
        Goal goal = new Goal();
        if (viewModel.goal != null) {
            goal = viewModel.goal;
        }
        // Without a newly picked bitmap, the goal's existing image is left as it is.
        if (icon != null) goal.img = icon;
        goal.name = titleLayout.getEditText().getText().toString();
        // Parses the currency field's text into a plain double.
        goal.total = totalLayout.getCleanDoubleValue();
        goal.dateTarget = targetDate;
        goal.dateStart = startDate;
        viewModel.save(goal);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadPhoto(Uri uri) {
        // The picked photo is decoded as a 200x200 centre crop, the same size as the placeholder
        // options.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(200, 200);
        Glide.with(context)
                .asBitmap()
                .apply(requestOptions)
                .load(uri).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        goalIcon.setImageBitmap(resource);
                        icon = resource;
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that ImagePicker, which serves the pre-API-30 path, sees the permission
        // results it asked for.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sub-goal screen reported changes, so the goal is loaded again from the service.
        if (requestCode == 5879 && resultCode == Activity.RESULT_OK) {
            viewModel.refresh();
        }
        // Only the first URI chosen through Matisse is used, and a null or empty selection is
        // ignored.
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            if (mSelected == null) return;
            if (mSelected.size() == 0) return;
            loadPhoto(mSelected.get(0));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

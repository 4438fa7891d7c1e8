/*
 * Hosts the multi-page flow that creates or edits a goal: a ViewPager driven by
 * NewGoalPagerAdapter, with a CircleIndicator showing the current page. The adapter reports save,
 * page-change and photo-picker requests back here, and onCreate routes them to NewGoalViewModel,
 * the pager and pickMedia. When started with an "id" extra, it asks the view model to load that
 * goal and fills the adapter through onGoalLoaded; without one it initialises the adapter with
 * null for a new goal. A successful save sets RESULT_OK, invalidates the cached goals and closes
 * the screen. Picked photos, from the system picker or from the request code 1287 result, are
 * decoded by loadPhoto and handed to the adapter.
 */
package com.ixvofen.upsave.ui.newgoal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.Goal;
import com.ixvofen.upsave.repositories.GoalRepository;
import com.zhihu.matisse.Matisse;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class NewGoalActivity extends AppCompatActivity {


    NewGoalViewModel viewModel;
    Context context;

    NewGoalPagerAdapter newGoalPagerAdapter;


    //UI elements
    Toolbar toolbar;
    ViewPager viewPager;

    /**
     * The static openers differ only in their extras: "id" selects an existing goal to edit and
     * "page" chooses the starting pager page. The ForResult forms let the caller receive RESULT_OK
     * after a save.
     */
    public static void openActivityForResult(Activity activity, int reqCode) {
        Intent intent = new Intent(activity, NewGoalActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void openActivity(Context context) {
        Intent intent = new Intent(context, NewGoalActivity.class);
        context.startActivity(intent);
    }

    public static void openActivity(Context context, long goalId) {
        Intent intent = new Intent(context, NewGoalActivity.class);
        intent.putExtra("id", goalId);
        context.startActivity(intent);
    }

    public static void openActivityForResult(Activity activity, long goalId, int reqCode) {
        Intent intent = new Intent(activity, NewGoalActivity.class);
        intent.putExtra("id", goalId);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void openActivityForResult(Activity activity, long goalId, int reqCode, int startPage) {
        Intent intent = new Intent(activity, NewGoalActivity.class);
        intent.putExtra("id", goalId);
        intent.putExtra("page", startPage);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_goal);
        context = this;

        // ViewModelProvider returns the same NewGoalViewModel for this activity across
        // configuration changes instead of a new one each time.
        viewModel = new ViewModelProvider(this).get(NewGoalViewModel.class);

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


        viewPager = findViewById(R.id.view_pager);

        newGoalPagerAdapter = new NewGoalPagerAdapter(this, new NewGoalPagerAdapter.ClickListener() {
            @Override
            public void onSave() {
                viewModel.save();
            }

            @Override
            public void onGotoPage(int page) {
                viewPager.setCurrentItem(page);
            }

            @Override
            public void onOpenPhotoPicker() {

                launchPhotoPicker();

            }
        }, viewModel);

        viewPager.setAdapter(newGoalPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each newly selected page is forwarded to the adapter.
                newGoalPagerAdapter.onPageSelected(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);


        // The callback is assigned before init is called below, so a goal loaded by init has
        // somewhere to go.
        viewModel.callback = new NewGoalViewModel.Callback() {
            @Override
            public void onGoalLoaded(Goal goal) {
                refresh(goal);
            }

            @Override
            public void onGoalSaved() {
                // The result is set before finish so the caller receives RESULT_OK. The goal cache
                // for this context is invalidated before the screen closes.
                setResult(Activity.RESULT_OK);
                GoalRepository.invalidateGoals(context);
                finish();
            }

            @Override
            public void onError(String err) {

            }
        };

        // hasExtra is checked first, so the default 0 from getLongExtra is never used as an id.
        if (getIntent().hasExtra("id")) {
            viewModel.init(getIntent().getLongExtra("id", 0));
        } else {
            newGoalPagerAdapter.init(null);
        }
        // The page is applied after the adapter setup above, and without this extra the pager
        // stays on page 0.
        if (getIntent().hasExtra("page")) {
            int page = getIntent().getIntExtra("page", 0);
            viewPager.setCurrentItem(page);
        }

    }

    /**
     * Registered as a field initialiser, which runs during construction, because
     * registerForActivityResult must be called before the activity reaches STARTED.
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

    public void launchPhotoPicker() {
        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    public void refresh(Goal goal) {
        newGoalPagerAdapter.init(goal);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    public void loadPhoto(Uri uri) {
        // The image is centre-cropped and resized to 200 by 200 pixels and decoded as a Bitmap.
        // Only a successful load reaches setImg, and a failed load is not passed on.
        RequestOptions imgOptions = new RequestOptions().centerCrop().override(200, 200);
        Glide.with(context)
                .asBitmap()
                .apply(imgOptions)
                .load(uri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        newGoalPagerAdapter.setImg(resource);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only request code 1287 is read here, as a Matisse selection. A null or empty list
            // returns, and otherwise only the first picked URI is loaded.
            if (requestCode == 1287 && data != null) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected == null) {
                    return;
                }
                if (mSelected.size() == 0) {
                    return;
                }

                loadPhoto(mSelected.get(0));
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the adapter after the default handling.
        newGoalPagerAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}

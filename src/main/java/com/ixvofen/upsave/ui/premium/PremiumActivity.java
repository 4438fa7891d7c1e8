/*
 * Shows the premium upsell screen: a swipeable pager of premium features that opens on the feature
 * the caller asked about, plus a button that buys lifetime premium through the shared billing
 * client. Callers start it with an int "feature" extra. onCreate reads that extra and logs the
 * open, then wires the views, registers a billing callback and asks for product details and
 * premium state. The callback puts the store price on the button when details arrive, and closes
 * the screen once the user already has premium.
 */
package com.ixvofen.upsave.ui.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.Analytics;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.helpers.billing.BillingClientLifecycle;
import com.ixvofen.upsave.pref.PrefDao;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;

import me.relex.circleindicator.CircleIndicator;

public class PremiumActivity extends Activity {
    Analytics analytics;
    PrefDao prefDao;

    Activity activity;

    ImageView closeBtn;
    TextView goPremiumTitle, motto;

    TextView trialText;
    Typeface norwester;
    TextView yearlyWeeklyDescriptionTxt;
    TextView monthlyWeeklyDescriptionTxt;
    TextView legacyTitle;
    ImageView legacyIcon;
    //support services
    BillingClientLifecycle billingClientLifecycle;
    MaterialButton lifetimeBtn;

    ViewPager viewPager;
    /**
     * Feature index the screen was opened for. It stays 0, the first page, when no extra is
     * passed.
     */
    int featureWanted = 0;
    PremiumPagerAdapter premiumPagerAdapter;

    public static void openActivity(Context context, int feature) {
        Intent i = new Intent(context, PremiumActivity.class);
        i.putExtra("feature", feature);
        context.startActivity(i);
    }

    public static void openActivityForResult(Activity activity, int feature, int requestCode) {
        Intent i = new Intent(activity, PremiumActivity.class);
        i.putExtra("feature", feature);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Builds the same intent and request as openActivityForResult.
     */
    public static void openActivityForResultDirect(Activity activity, int feature, int requestCode) {
        Intent i = new Intent(activity, PremiumActivity.class);
        i.putExtra("feature", feature);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        this.activity = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        analytics = new Analytics(activity);
        prefDao = new PrefDao(activity);

        //get the requested feature to highlight (which dialog did the user click on?)
        if (getIntent().hasExtra("feature")) {
            featureWanted = getIntent().getIntExtra("feature", 0);
            // The open is logged only when the extra is present, so opening without it records no
            // screen-open event.
            analytics.logPremiumScreenOpen(featureWanted);
        }

        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        goPremiumTitle = findViewById(R.id.title);
        goPremiumTitle.setTypeface(norwester);

        motto = findViewById(R.id.moto);

        viewPager = findViewById(R.id.view_pager);
        premiumPagerAdapter = new PremiumPagerAdapter(this, new PremiumPagerAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a feature slide pages the pager to the position the adapter reports.
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.setAdapter(premiumPagerAdapter);
        //scroll to requested feature (if applicable)
        if (featureWanted >= 0 && featureWanted <= 3) {
            // Only indexes 0 to 3 match the four feature pages. Negative values and larger codes
            // such as the more-menu value 5 leave the pager on page 0.
            viewPager.setCurrentItem(featureWanted);
        }
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        TextView termsBtn = findViewById(R.id.terms);
        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openActivity(activity, "https://savings-app.example/terms", getString(R.string.terms));
            }
        });

        //lifetime button
        lifetimeBtn = findViewById(R.id.lifetime_buy_btn);
        lifetimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //buy lifetime only if logged in
                if (UserService.isLoggedIn(activity)) {
                    // billingClientLifecycle is assigned later in onCreate, but clicks arrive only
                    // after onCreate returns, so it is set by then. A logged-out user gets no
                    // purchase and no log entry.
                    billingClientLifecycle.purchasePremiumLifetime(activity);
                    analytics.logPremiumBuy(featureWanted, "lifetime_premium");
                }
            }
        });

        //init billing service
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // This callback is how the screen learns both the price and whether the user is already
        // premium.
        billingClientLifecycle.setCallback(new BillingClientLifecycle.Callback() {
            @Override
            public void onRefresh(boolean isPremium) {
                //if the user already has premium, close the screen
                if (isPremium) {
                    finish();
                }
            }

            @Override
            public void onInAppSkuDetails(SkuDetails skuDetails) {
                if (skuDetails == null) {
                    //failed to get details
                    return;
                }
                // Puts the store-formatted price on its own line above the lifetime label. On a
                // null result the button keeps its layout text.
                lifetimeBtn.setText(skuDetails.getPrice() + "\n\r" + getString(R.string.lifetime_premium));
            }
        });
        // Both requests are made only after the callback is set, so their results can reach this
        // screen.
        billingClientLifecycle.refreshSkuDetails();
        billingClientLifecycle.refreshIsPremium();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

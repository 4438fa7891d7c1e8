/*
 * Shows a portrait-only set of swipeable intro slides with a page indicator, and offers three ways
 * to sign in: an email screen, Google and Facebook. The Google and Facebook results arrive through
 * callbacks registered in onCreate. Both end in login, which passes the user to UserService and
 * locks the buttons while it waits; on success it opens the main screen and finishes with
 * RESULT_OK. onActivityResult handles every returned result: it always feeds the Facebook callback
 * manager first, then either closes after an OK from the login screen started by next, or hands
 * the result to the Google service.
 */
package com.ixvofen.upsave.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.upsave.Analytics;
import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.listeners.OnDoneListener;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.pref.PrefDao;
import com.ixvofen.upsave.services.BaseService;
import com.ixvofen.upsave.services.FacebookService;
import com.ixvofen.upsave.services.GoogleLoginService;
import com.ixvofen.upsave.services.UserService;
import com.ixvofen.upsave.ui.WebActivity;
import com.ixvofen.upsave.ui.account.LoginActivity;
import com.ixvofen.upsave.ui.account.TermsDialog;
import com.ixvofen.upsave.ui.main.MainActivity;

import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

public class OnboardingActivity
            extends Activity {
    /**
     * Request code that next uses to start the login screen. onActivityResult checks for it to
     * tell that screen's result apart from Google and Facebook results.
     */
    public static final int OPEN_LOGIN_SCREEN = 4673;
    MaterialButton loginBtn;
    MaterialButton facebookBtn, googleBtn;
    GoogleLoginService googleLoginService;
    TextView terms;
    TextView message;
    /**
     * Same object as this, kept so the anonymous listeners can pass the activity without writing
     * OnboardingActivity.this.
     */
    Activity activity;
    UserService userService;
    Analytics analytics;
    /**
     * Registered with the Facebook LoginManager in onCreate. It sees login results only because
     * onActivityResult forwards each result to it.
     */
    CallbackManager callbackManager;
    ViewPager viewPager;
    OnboardingPagerAdapter onboardingPagerAdapter;

    /**
     * Starts the screen as a plain new activity and does not wait for a result.
     */
    public static void openActivity(Context context) {
        Intent i = new Intent(context, OnboardingActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // Assigned before any listener is attached, because every listener below reads activity.
        activity = this;
        analytics = new Analytics(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        userService = new UserService(this);
        viewPager = findViewById(R.id.view_pager);
        // The adapter is set on the pager before the indicator is attached, so the indicator can
        // count the pages.
        onboardingPagerAdapter = new OnboardingPagerAdapter(this);
        viewPager.setAdapter(onboardingPagerAdapter);
        // All three callbacks are empty, so changing pages triggers nothing here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }


            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {

            }
        });
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // The view with id email_btn is the one stored as loginBtn.
        loginBtn = findViewById(R.id.email_btn);
        message = findViewById(R.id.message);
        googleBtn = findViewById(R.id.google_btn);
        terms = findViewById(R.id.terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openActivity(activity, "https://app.example/terms", getString(R.string.terms));

            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the email login screen through LoginActivity.openActivity. next is the
                // other path to that screen, and it asks for a result.
                LoginActivity.openActivity(activity);
            }
        });

        // A signed-in user goes straight to login. An error is only logged, so the screen and
        // buttons stay as they are.
        googleLoginService = new GoogleLoginService(activity, new GoogleLoginService.Callback() {
            @Override
            public void onLoggedIn(User user) {
                login(user);
            }

            @Override
            public void onError(String message) {
                Log.e("login", "error:" + message);
            }
        });

        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in outcome comes back through onActivityResult, which passes results
                // that are not from the login screen to googleLoginService.
                googleLoginService.signIn(activity);
                analytics.logLoginGoogleBtn();
            }
        });
        facebookBtn = findViewById(R.id.facebook_btn);

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the public profile and email permissions. The outcome goes to the
                // callback registered on callbackManager below.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                analytics.logLoginFbBtn();
                if (Config.DEBUG) {
                    Log.v("login", "loging in");
                }

            }
        });

        // Facebook login result callback
        callbackManager = CallbackManager.Factory.create();

        // On success the Facebook profile is fetched as a User and the terms dialog is shown. Only
        // a yes answer continues to login; no or cancel leaves the screen unchanged.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is read here only to log whether one came back, and only in
                        // debug builds.
                        String token = AccessToken.getCurrentAccessToken().getToken();
                        if (Config.DEBUG) {
                            Log.v("login", "login success. token received: " + (token != null));
                        }
                        FacebookService.getFacebookDetails(new OnDoneListener<User>() {
                            @Override
                            public void onSuccess(User result) {
                                TermsDialog.show(activity, new TermsDialog.Callback() {
                                    @Override
                                    public void onYes(Object data) {
                                        login(result);
                                    }

                                    @Override
                                    public void onNo(Object data) {

                                    }

                                    @Override
                                    public void onCancel(Object data) {

                                    }
                                });

                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        if (Config.DEBUG) {
                            Log.v("login", "login Cancel");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (Config.DEBUG) {
                            Log.v("login", "login Error");
                        }
                        // A message appears only when the device has no connection. Any other
                        // Facebook error leaves the screen unchanged apart from the debug log.
                        if (!BaseService.isInternetAvailable(activity)) {
                            Toast.makeText(activity, getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
                            message.setText(getString(R.string.error_no_internet));
                            message.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    /**
     * Shared end point of the Google and Facebook paths. The three buttons are disabled first so a
     * second tap cannot start another login while this one runs. They are enabled again only on
     * failure, because success finishes the activity.
     */
    public void login(User user) {
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.message_logging_in);
        facebookBtn.setEnabled(false);
        loginBtn.setEnabled(false);
        googleBtn.setEnabled(false);
        userService.login(user, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // Opens the main screen, sets RESULT_OK for whoever started this screen, then
                // closes it.
                MainActivity.openActivity(activity);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                // The error text appears both as a toast and in the message line, which stays
                // visible after the failure.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                message.setText(errorMessage);
                enableButtons();
            }
        });
    }

    /**
     * Goes through runOnUiThread so the buttons are changed on the UI thread, whichever thread the
     * failure callback runs on.
     */
    private void enableButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookBtn.setEnabled(true);
                loginBtn.setEnabled(true);
                googleBtn.setEnabled(true);
            }
        });

    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();

    }

    /**
     * Starts the login screen under OPEN_LOGIN_SCREEN and marks onboarding as done at once, before
     * that screen returns anything.
     */
    public void next() {
        LoginActivity.openActivityForResult(activity, OPEN_LOGIN_SCREEN);
        PrefDao.setOnboardingDone(activity, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the Facebook callback manager first, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the screen started by next reaches this branch. It opens the main
        // screen with FLAG_ACTIVITY_CLEAR_TOP and closes this one.
        if (requestCode == OPEN_LOGIN_SCREEN && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            finish();
        } else {
            // Every other result, including a non-OK result from the login screen, goes to the
            // Google service.
            googleLoginService.onActivityResult(requestCode, resultCode, data);
        }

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

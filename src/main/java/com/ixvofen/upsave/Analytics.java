/*
 * Turns sign-up, login and premium events into one-line texts. They are written to the debug log
 * under the tag "Analytics" only when Config.DEBUG is set; the constructor's context is not kept.
 */
package com.ixvofen.upsave;

import android.content.Context;
import android.util.Log;

/**
 * Records the sign-up, login and premium events; they are only logged, in debug builds.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public Analytics(Context context) {
    }

    private void log(String event) {
        if (Config.DEBUG)
            Log.d(TAG, event);
    }

    public void logSignUp(String method) {
        log("sign_up " + method);
    }

    public void logLogin(String method) {
        log("login " + method);
    }

    public void logLoginGoogleBtn() {
        log("login_google_btn");
    }

    public void logLoginFbBtn() {
        log("login_fb_btn");
    }

    public void logPremiumScreenOpen(int feature) {
        log("premium_screen_open " + feature);
    }

    public void logPremiumBuy(int feature, String sku) {
        // Example: feature 2 and sku "pro" log "premium_buy 2 pro".
        log("premium_buy " + feature + " " + sku);
    }
}

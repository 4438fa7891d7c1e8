package com.ixvofen.upsave.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.User;

/*
    A class to handle all Google Play login
 */
public class GoogleLoginService {
    /**
     * This request code tags the sign-in activity result. It must not clash with other request
     * codes the host activity uses.
     */
    final static int OPEN_GOOGLE_PLAY_SIGN_IN = 8467;
    GoogleSignInClient mGoogleSignInClient;
    Callback callback;

    public GoogleLoginService(Context context, Callback callback) {
        this.callback = callback;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    public void signIn(Activity activity) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, OPEN_GOOGLE_PLAY_SIGN_IN);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            afterGoogleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("login", "signInResult:failed code=" + e.getStatusCode());
            // A failed or cancelled sign-in is passed on as null, which afterGoogleLogin reports
            // through callback.onError.
            afterGoogleLogin(null);
        }
    }

    public void afterGoogleLogin(GoogleSignInAccount account) {

        Log.e("login", "error: afterGoogleLogin" + account);
        if (account == null) {
            callback.onError("Google sign-in failed or was cancelled");
            return;
        }
        User user = new User();
        user.email = account.getEmail();
        user.name = account.getDisplayName();
        user.googleToken = account.getIdToken();

        Log.v("login", "email: " + user.email);
        Log.v("login", "name: " + user.name);
        // Only whether a token is present is logged; the token itself is never written to the log.
        Log.v("login", "googleToken: " + (user.googleToken != null ? "<redacted>" : "null"));

        callback.onLoggedIn(user);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("login", "error: onActivityResult");
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == OPEN_GOOGLE_PLAY_SIGN_IN) {
            Log.e("login", "error: onActivityResult2");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    public interface Callback {
        void onLoggedIn(User user);

        void onError(String messages);
    }
}

/*
 * Turns the current Facebook login into a User by sending an asynchronous Graph "me" request and
 * passing what comes back to the listener.
 */
package com.ixvofen.upsave.services;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.listeners.OnDoneListener;

/**
 * Reads the Facebook profile of the user who has just logged in with Facebook.
 */
public class FacebookService {

    /**
     * Delivers a User with the Facebook id and access token, plus the name and e-mail when the
     * Graph "me" request returns them; the server identifies the user by the id and token.
     */
    public static void getFacebookDetails(final OnDoneListener<User> listener) {
        // A current token must already exist, because the callback reads the id and token from it
        // directly rather than from the response.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            User user = new User();
            user.fbId = accessToken.getUserId();
            user.fbToken = accessToken.getToken();
            // Without a JSON object the listener still gets onSuccess, carrying only id and token;
            // no failure callback is ever made.
            if (object != null) {
                user.name = object.optString("name", null);
                user.email = object.optString("email", null);
            }
            listener.onSuccess(user);
        });
        Bundle parameters = new Bundle();
        // Only these three fields are requested; optString gives null for any of them missing from
        // the response.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}

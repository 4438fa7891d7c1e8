/*
 * Wraps the account endpoints (fetch, register, edit, login, password, delete, token refresh) and
 * keeps a local copy of the signed-in user and API token in preferences. Each request method
 * builds a map of string parameters and sends it through BaseService. Its response listener parses
 * the "user" object into a User, writes it with saveUserCache and then reports to the caller's
 * listener. The static methods read the same preference keys (PREF_USER_CACHE plus a field name,
 * PREF_API_TOKEN, PREF_API_TOKEN_EXPIRE), so other code can check login, expiry, premium status or
 * currency without an instance or a network call.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixvofen.upsave.Analytics;
import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Decoder;
import com.ixvofen.upsave.pref.Pref;
import com.ixvofen.upsave.pref.PrefCache;
import com.ixvofen.upsave.pref.PrefDao;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    Context context;
    PrefDao prefDao;
    BaseService baseService;
    Analytics analytics;

    /**
     * Every helper is built from the one context passed in. That context is kept for preference
     * access and string resources inside the async callbacks.
     */
    public UserService(Context context) {
        this.baseService = new BaseService(context);
        this.context = context;
        analytics = new Analytics(context);
        prefDao = new PrefDao(context);
    }

    public void getCachedUser(final UserListener userListener) {
        Long lastCache = Pref.getLong(context, PrefDao.PREF_USER_CACHE + "cacheSaveTime", null);
        // The window is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int. A missing
        // timestamp or one older than seven days falls through to the network. A fresh cache calls
        // onDone synchronously, with a User rebuilt from preferences.
        if (lastCache != null && System.currentTimeMillis() - lastCache <= (1000 * 60 * 60 * 24 * 7)) {
            //cache is fresh. return cached object
            userListener.onDone(loadUserCache(context));
        } else {
            //cache is old.
            getUser(userListener);
        }
    }


    public void getUser(final UserListener userListener) {
        // The listener may be null: login calls getUser(null) only to refresh the cache, so every
        // callback below checks it before use.
        baseService.GET("/user", null, 5000, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = new User();
                    user.fromJSON(response.getJSONObject("user"));
                    //save to cache
                    saveUserCache(context, user);
                    //return user
                    if (userListener != null)
                        userListener.onDone(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a parsable "user" object is reported with an empty
                    // message rather than the server's text.
                    if (userListener != null)
                        userListener.onError("");
                }
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                //error fetching user
                if (userListener != null)
                    userListener.onError(errorMessage);
                // Returns false where the other handlers in this class return true; BaseService
                // decides what that flag changes.
                return false;
            }
        });
    }


    public void registerAccount(final User user, final OnEventListener onEventListener) {
        // Logged before the request is sent, so the sign-up event is recorded even when
        // registration later fails.
        analytics.logSignUp("email");
        //send request to server
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns each value into a String; a null field is sent as the text
        // "null".
        params.put("email", user.email + "");
        params.put("password", user.password + "");
        params.put("newsletter", (user.acceptedNewsletter ? 1 : 0) + "");
        params.put("version", "10");
        // The currency comes from the device locale, not from the user.
        // Currency.getInstance(Locale) throws IllegalArgumentException when the locale's country
        // is not a supported ISO 3166 code, for example a language-only locale.
        params.put("preferred_currency", Currency.getInstance(context.getResources().getConfiguration().locale).getCurrencyCode());
        baseService.POST("/register", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {
                    User user = new User();
                    user.fromJSON(response.getJSONObject("user"));
                    //save to cache
                    saveUserCache(context, user);

                    String token = Decoder.getString(response, "token");
                    Date expiry = Decoder.getDate(response, "expires_at");
                    //save token
                    Pref.savePref(context, true, PrefDao.PREF_NO_TRANSACTIONS);
                    saveApiToken(context, token);
                    UserService.saveApiTokenExpire(context, expiry);
                    // onSuccess runs only after the user cache, token and expiry are all stored,
                    // so the caller can rely on isLoggedIn right away.
                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON parse failures are shown with the generic error_reach_server string,
                    // not the server message.
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                onEventListener.onFailure(errorMessage);
                return true;
            }
        }, 30000);
    }

    public void editUser(User user, Bitmap userPhoto, final OnEventListener onEventListener) {
        //send request to server
        Map<String, String> params = new HashMap<>();
        // Optional fields are only sent when non-null. color, version and newsletter are always
        // sent, so a default color or newsletter value overwrites the server's.
        if (user.name != null)
            params.put("name", user.name);
        if (user.age != null)
            params.put("age", user.age + "");
        params.put("color", user.color + "");
        if (user.avatarId != null)
            params.put("avatar_id", user.avatarId + "");
        if (user.preferredCurrency != null)
            params.put("preferred_currency", user.preferredCurrency + "");
        params.put("version", "10");
        params.put("newsletter", (user.acceptedNewsletter ? 1 : 0) + "");
        // The bitmap travels as the multipart part named "avatar", alongside the text fields.
        baseService.POST_MULTIPART("/user", "avatar", userPhoto, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    User user = new User();
                    user.fromJSON(response.getJSONObject("user"));
                    //save to cache
                    saveUserCache(context, user);

                    // The cache is replaced with the server's returned user, not with the User
                    // passed in, so server-side normalisation is what gets stored.
                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                onEventListener.onFailure(errorMessage);
                return true;
            }
        });

    }

    /**
     * Fire-and-forget token refresh with no caller listener: on success the new token and expiry
     * overwrite the stored ones; on any failure the old token is kept silently.
     */
    public void updateToken() {
        Map<String, String> params = new HashMap<>();
        params.put("version", "10");
        baseService.POST("/updatetoken", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {
                    String token = Decoder.getString(response, "token");
                    Date expiry = Decoder.getDate(response, "expires_at");
                    saveApiToken(context, token);
                    saveApiTokenExpire(context, expiry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                //do not show any error if updating api token fails
                return true;
            }
        });
    }

    public void changePassword(String newPassword, String oldPassword, final OnEventListener onEventListener) {
        //send request to server
        Map<String, String> params = new HashMap<>();
        // currentpassword is omitted when oldPassword is null or empty, so that request carries
        // only newpassword.
        if (oldPassword != null && oldPassword.length() > 0)
            params.put("currentpassword", oldPassword);
        params.put("newpassword", newPassword);
        baseService.POST("/user/password", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {
                    User user = new User();
                    user.fromJSON(response.getJSONObject("user"));
                    //save to cache
                    saveUserCache(context, user);
                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                onEventListener.onFailure(errorMessage);
                return true;
            }
        });
    }

    /**
     * Login method precedence for analytics: a Google token wins over a Facebook id, which wins
     * over email; a user with both googleToken and fbId is logged as "google".
     */
    public void login(final User user, final OnEventListener onEventListener) {
        //analytics
        if (user.googleToken != null && user.googleToken.length() > 0)
            analytics.logLogin("google");
        else if (user.fbId != null && user.fbId.length() > 0)
            analytics.logLogin("facebook");
        else
            analytics.logLogin("email");

        // Email and password are always sent, possibly as the text "null"; the social fields are
        // added only when non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("email", user.email + "");
        params.put("version", "10");
        params.put("password", user.password + "");
        if (user.fbToken != null && user.fbToken.length() > 0)
            params.put("fb_token", user.fbToken + "");
        if (user.fbId != null && user.fbId.length() > 0)
            params.put("fbid", user.fbId + "");
        if (user.name != null && user.name.length() > 0)
            params.put("name", user.name + "");
        if (user.googleToken != null && user.googleToken.length() > 0)
            params.put("google_token", user.googleToken + "");
        baseService.POST("/login", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {

                    User user = new User();
                    user.fromJSON(response.getJSONObject("user"));
                    //save to cache
                    saveUserCache(context, user);

                    String token = Decoder.getString(response, "token");
                    Date expiry = Decoder.getDate(response, "expires_at");
                    // A transaction_count of 0 stores PREF_NO_TRANSACTIONS as true and any other
                    // count stores false; for example 12 stores false.
                    long transactionCount = Decoder.getLong(response, "transaction_count");
                    //save noTransactions
                    Pref.savePref(context, transactionCount == 0, PrefDao.PREF_NO_TRANSACTIONS);
                    //save token
                    saveApiToken(context, token);
                    // After the expiry is stored, onSuccess fires and then getUser(null) refetches
                    // /user to refresh the cache a second time with no listener to notify.
                    UserService.saveApiTokenExpire(context, expiry);
                    //return success
                    onEventListener.onSuccess(null);
                    //load user
                    getUser(null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                onEventListener.onFailure(errorMessage);
                return true;
            }
        });
    }

    public void recoverPassword(final String email, final OnEventListener onEventListener) {
        //send request to server
        Map<String, String> params = new HashMap<>();
        params.put("email", email + "");
        baseService.POST("/password/forgot", params, new BaseService.ResponseListener() {
            // Any reply with data counts as success; a null one (after onError) is dropped.
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                //success
                onEventListener.onSuccess(null);
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                // The server's error text is passed through unchanged to the caller.
                onEventListener.onFailure(errorMessage);
                return true;
            }
        });

    }

    public void deleteAccount(final String password, final OnEventListener onEventListener) {
        //send request to server
        Map<String, String> params = new HashMap<>();
        params.put("password", password + "");
        baseService.POST("/user/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Any reply with data counts as success; a null one (after onError) is dropped.
                if (response == null)
                    return;
                // Only the server request is made here. The stored token and cached user stay in
                // preferences until logout runs.
                onEventListener.onSuccess(null);
            }

            @Override
            public boolean onError(String errorMessage, int code, boolean internetError) {
                onEventListener.onFailure(errorMessage);
                return true;
            }
        });
    }

    //LOGOUT
    public void logout() {
        // The token is blanked explicitly before both preference stores are wiped; isLoggedIn
        // treats an empty token as logged out.
        saveApiToken(context, "");
        Pref.clearAllPref(context);
        PrefCache.clearAll(context);
    }


    // CACHE
    public static void saveUserCache(Context context, User user) {
        //basic
        Pref.savePref(context, user.id, PrefDao.PREF_USER_CACHE + "id");
        Pref.savePref(context, user.email, PrefDao.PREF_USER_CACHE + "email");
        Pref.savePref(context, user.name, PrefDao.PREF_USER_CACHE + "name");
        Pref.savePref(context, user.age, PrefDao.PREF_USER_CACHE + "age");
        Pref.savePref(context, user.photoUrl, PrefDao.PREF_USER_CACHE + "photoUrl");
        Pref.savePref(context, user.hasSetPassword, PrefDao.PREF_USER_CACHE + "hasSetPassword");
        // Dates are stored as strings via Decoder.toStringDate; loadUserCache and getCreatedAt
        // turn them back with Decoder.getDate.
        Pref.savePref(context, Decoder.toStringDate(user.dateCreated), PrefDao.PREF_USER_CACHE + "dateCreated");
        Pref.savePref(context, Decoder.toStringDate(user.dateUpdated), PrefDao.PREF_USER_CACHE + "dateUpdated");
        // The key "is_premium" differs in style from the other keys, and isPremium reads this
        // exact key, so both must change together.
        Pref.savePref(context, user.isPremium, PrefDao.PREF_USER_CACHE + "is_premium");
        Pref.savePref(context, user.preferredCurrency, PrefDao.PREF_USER_CACHE + "preferredCurrency");
        Pref.savePref(context, user.color, PrefDao.PREF_USER_CACHE + "color");
        Pref.savePref(context, user.avatarId, PrefDao.PREF_USER_CACHE + "avatarId");

        // Written after every field. getCachedUser measures its seven-day window from this value;
        // a save at time T stays fresh until T + 604,800,000 ms.
        Pref.savePref(context, System.currentTimeMillis(), PrefDao.PREF_USER_CACHE + "cacheSaveTime");
    }

    public static User loadUserCache(Context context) {
        // Always returns a User, even when nothing was ever cached; absent values come back as the
        // defaults chosen below.
        User user = new User();
        // id and age default to null when absent, while color and avatarId default to 0, so
        // callers cannot tell a stored 0 from a missing one.
        user.id = Pref.getLong(context, PrefDao.PREF_USER_CACHE + "id", null);
        user.email = Pref.getString(context, PrefDao.PREF_USER_CACHE + "email");
        user.name = Pref.getString(context, PrefDao.PREF_USER_CACHE + "name");
        user.age = Pref.getInt(context, PrefDao.PREF_USER_CACHE + "age", null);
        user.photoUrl = Pref.getString(context, PrefDao.PREF_USER_CACHE + "photoUrl");
        user.hasSetPassword = Pref.getBoolean(context, PrefDao.PREF_USER_CACHE + "hasSetPassword");
        user.dateCreated = Decoder.getDate(Pref.getString(context, PrefDao.PREF_USER_CACHE + "dateCreated"));
        user.dateUpdated = Decoder.getDate(Pref.getString(context, PrefDao.PREF_USER_CACHE + "dateUpdated"));
        user.isPremium = Pref.getBoolean(context, PrefDao.PREF_USER_CACHE + "is_premium");
        user.preferredCurrency = Pref.getString(context, PrefDao.PREF_USER_CACHE + "preferredCurrency");
        user.color = Pref.getInt(context, PrefDao.PREF_USER_CACHE + "color", 0);
        user.avatarId = Pref.getInt(context, PrefDao.PREF_USER_CACHE + "avatarId", 0);

        return user;
    }

    //STATIC Utility Methods
    public static void saveApiToken(Context context, String token) {
        Pref.savePref(context, token, PrefDao.PREF_API_TOKEN);
    }

    public static String loadApiToken(Context context) {
        // The debug log records only whether a key is present, never its value.
        String apiKey = Pref.getString(context, PrefDao.PREF_API_TOKEN);
        if (Config.DEBUG)
            Log.v("API Key loaded", apiKey != null && apiKey.length() > 0 ? "present" : "empty");
        return apiKey;
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in means a non-empty stored token. loadApiToken's result is dereferenced
        // directly, so this depends on Pref.getString returning non-null for the key.
        return loadApiToken(context).length() > 0;
    }

    public static void saveApiTokenExpire(Context context, Date expire) {
        Pref.savePref(context, Decoder.toStringDate(expire), PrefDao.PREF_API_TOKEN_EXPIRE);
    }

    public static String loadApiTokenExpire(Context context) {
        String apiKeyExpire = Pref.getString(context, PrefDao.PREF_API_TOKEN_EXPIRE);
        if (Config.DEBUG)
            Log.v("API Key expire loaded", apiKeyExpire);
        return apiKeyExpire;
    }

    public static boolean isApiTokenExpired(Context context) {
        String apiKeyExpire = loadApiTokenExpire(context);
        // A missing or empty expiry is treated as expired, so a device that never stored one
        // reports true.
        if (apiKeyExpire == null || apiKeyExpire.length() == 0)
            return true;
        Date expireDate = Decoder.getDate(apiKeyExpire);
        // Compared against the current wall-clock time in milliseconds.
        return System.currentTimeMillis() > expireDate.getTime();
    }

    public static boolean isApiTokenExpiresSoon(Context context) {
        String apiKeyExpire = loadApiTokenExpire(context);
        if (apiKeyExpire == null || apiKeyExpire.length() == 0)
            return true;
        Date expireDate = Decoder.getDate(apiKeyExpire);
        // True once the current time is within seven days of expiry. With expiry on day 30, day 24
        // gives 24 > 23 and so true, while day 22 gives false. A missing expiry also counts as
        // expiring soon.
        return System.currentTimeMillis() > expireDate.getTime() - (1000 * 60 * 60 * 24 * 7);
    }

    public static boolean isPremium(Context context) {
        // Reads the flag saveUserCache wrote from the last fetched user, so it reflects the server
        // state at that fetch, not live status.
        return Pref.getBoolean(context, PrefDao.PREF_USER_CACHE + "is_premium");
    }

    public static String getPreferredCurrency(Context context) {
        String currency = Pref.getString(context, PrefDao.PREF_USER_CACHE + "preferredCurrency");
        // Only a three-character stored code is used; null, "" or "EURO" fall back to the device
        // locale's currency. Currency.getInstance(String) throws IllegalArgumentException for an
        // unknown three-letter code, and otherwise returns the code unchanged, for example "EUR".
        if (currency == null || currency.length() != 3) {
            Locale locale = context.getResources().getConfiguration().locale;
            return Currency.getInstance(locale).getCurrencyCode();
        }
        return Currency.getInstance(currency).getCurrencyCode();
    }

    public static String getPreferredCurrencySymbol(Context context) {
        String currency = Pref.getString(context, PrefDao.PREF_USER_CACHE + "preferredCurrency");
        // Same selection as getPreferredCurrency, but getSymbol() formats for the default locale,
        // so "USD" may show as "$" or "US$" depending on the device.
        if (currency == null || currency.length() != 3) {
            Locale locale = context.getResources().getConfiguration().locale;
            return Currency.getInstance(locale).getSymbol();
        }
        return Currency.getInstance(currency).getSymbol();
    }

    public static Date getCreatedAt(Context context) {
        Date date = Decoder.getDate(Pref.getString(context, PrefDao.PREF_USER_CACHE + "dateCreated"));
        // When no creation date is cached or it does not parse, the date falls back to two years
        // before now rather than null, so callers always get a Date.
        if (date == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -2);
            date = cal.getTime();
        }
        return date;
    }


    //LISTENERS
    public interface UserListener {
        /**
         * Receives either the cached User from getCachedUser or a freshly fetched one from
         * getUser.
         */
        void onDone(User user);

        /**
         * Carries the server's error text, or an empty string when the response could not be
         * parsed.
         */
        void onError(String error);
    }
}

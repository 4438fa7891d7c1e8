/*
 * Sends authenticated HTTP calls to the API base URL through Volley queues and turns the replies
 * into JSONObject or JSONArray callbacks. Each public entry point (GET, POST, PUT, DELETE,
 * POST_MULTIPART) builds a request with headers from genHeader, logs it in debug builds and queues
 * it. Replies pass through decodeResponse or decodeArrayResponse, which expect an envelope with a
 * numeric "status" and a "data" field; transport and HTTP failures go to onErrorResponse. Errors
 * are offered to the caller's listener first, and a long toast is shown only when onError returns
 * false. A 401 reply logs the user out instead of reaching the listener.
 */
package com.ixvofen.upsave.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.network.DataPart;
import com.ixvofen.upsave.network.UrlEncoder;
import com.ixvofen.upsave.network.VolleyMultipartRequest;
import com.ixvofen.upsave.network.VolleySingleton;
import com.ixvofen.upsave.network.VolleySingletonMultipart;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {
    private static final String TAG = "SERVER";

    /**
     * Indexed by the Volley Request.Method constant to get a name for logging. For example,
     * Request.Method.PUT is 2, which gives "PUT", so the order must match those constants.
     */
    public static String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /**
     * Used for system services, string resources, toasts, the stored API token and both request
     * queues.
     */
    Context context;

    public BaseService(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the active network is connected or connecting. A missing connectivity
     * service or no active network gives false. A true result does not show that the server itself
     * can be reached.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Called only for a 401 reply, and the request's listener is not told about that error.
     */
    private void logoutAfterAuthError() {
        UserService userService = new UserService(context);
        userService.logout();
    }

    /**
     * Headers are built fresh each time Volley asks for them, so the currently stored token is
     * read on every request. Content-Type is set only when isJson is true; the GET requests pass
     * true even though they carry no body.
     */
    private Map<String, String> genHeader(boolean isJson) {
        Map<String, String> params = new HashMap<String, String>();

        // Add authorization header
        params.put("Authorization", "Bearer " + UserService.loadApiToken(context));

        // Add requested with header
        params.put("X-Requested-With", "XMLHttpRequest");
        if (isJson) {
            params.put("Content-Type", "application/json");
        }

        return params;
    }

    /**
     * Debug-only. Prints every form or query parameter on its own line, or NULL when there are
     * none.
     */
    private void logRequest(String method, String url, Map<String, String> params) {
        if (Config.DEBUG) {
            Log.v(TAG, method + " URL: " + url);
            if (params == null)
                Log.v(TAG, method + " PARAMS: " + "NULL");
            else {
                Set<String> paramNames = params.keySet();
                Log.v(TAG, method + " PARAMS: ");
                for (String name : paramNames) {
                    Log.v(TAG, name + " : " + params.get(name));
                }
            }
        }
    }

    /**
     * Debug-only. Pretty-prints the JSON body with an indent of one space.
     */
    private void logRequest(String method, String url, JSONObject params) {
        if (Config.DEBUG) {
            Log.v(TAG, method + "URL: " + url);
            try {
                Log.v(TAG, method + "body: " + params.toString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the error body as UTF-8 JSON and takes its "message" field, which may be an array (the
     * first element is used) or a plain string. For example, {"message":["Email taken"]} gives
     * "Email taken", while {"message":"Bad"} fails getJSONArray and falls back to "Bad". Returns
     * null when the body is absent, is not JSON or has no message. Callers must make sure
     * networkResponse is non-null.
     */
    private String getMessage(VolleyError error) {
        String message = null;
        if (error.networkResponse.data != null) {
            try {
                String body = new String(error.networkResponse.data, "UTF-8");
                if (Config.DEBUG)
                    Log.e(TAG, "Error Body: " + body);
                JSONObject data = new JSONObject(body);
                if (Config.DEBUG)
                    Log.e(TAG, "Error Body: " + data.toString(2));
                if (data.has("message")) {
                    try {
                        JSONArray messageArray = data.getJSONArray("message");
                        message = messageArray.getString(0);
                    } catch (JSONException e2) {
                        message = data.getString("message");
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                // Couldn't properly decode data to string
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return message;
    }

    /**
     * Routes a Volley failure to the listener. With an HTTP status, codes 400, 403, 500 and any
     * other code except 401 get the parsed server message with internetError false, and it is
     * toasted only if the listener returns false and the message is non-null. Without a status,
     * device connectivity decides between the no-internet text (code 0, internetError true) and
     * the cannot-reach-server text (code 0, internetError false).
     */
    private void onErrorResponse(VolleyError error, BaseResponseListener baseResponseListener) {
        // If error code is 400 (BAD REQUEST)or 404(NOT FOUND), show error to user
        if (error != null && error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            if (code == 400) {
                String message = getMessage(error);

                if (!baseResponseListener.onError(message, code, false)) {
                    if (message != null)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                return;

            } else if (code == 401) {// If error code is 401 (UNAUTHORIZED), logout user
                logoutAfterAuthError();
                return;
            } else if (code == 403) {// If error code is 403 (forbiden), show error to user
                String message = getMessage(error);

                if (!baseResponseListener.onError(message, code, false)) {
                    if (message != null)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                return;

            } else if (code == 500) {// If error code is 500 (server error), show error to user
                String message = getMessage(error);
                if (!baseResponseListener.onError(message, code, false)) {
                    if (message != null)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                return;

            } else {
                String message = getMessage(error);
                if (!baseResponseListener.onError(message, code, false)) {
                    if (message != null)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                return;
            }
        } else {
            // No network response means the request never got an HTTP reply, so the connectivity
            // check picks which client message the listener sees.
            if (!isInternetAvailable(context)) {// If no Internet connection available, show error to user
                if (!baseResponseListener.onError(context.getString(R.string.error_no_internet), 0, true)) {
                    Toast.makeText(context, context.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
                }
                if (Config.DEBUG)
                    Log.e(TAG, "Error: No internet");
            } else {// If Internet available, show error to user
                if (!baseResponseListener.onError(context.getString(R.string.error_reach_server), 0, false)) {
                    Toast.makeText(context, context.getString(R.string.error_reach_server), Toast.LENGTH_LONG).show();
                    //Print response body, if in debug mode
                    if (Config.DEBUG && error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            Log.e(TAG, "Error Body: " + body);
                            JSONObject data = new JSONObject(body);

                            Log.e(TAG, "Error Body: " + data.toString(2));
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                if (Config.DEBUG)
                    Log.e(TAG, "Error: Could not reach server");
            }
        }
    }

    /**
     * Unwraps the server envelope. A status of 200 returns the "data" object, or null when data is
     * absent or JSON null. Any other status sends the envelope's "message" to onError, with a
     * toast unless the listener handles it, and returns null. Malformed JSON, a missing status or
     * message, or a data value that is not an object lands in the catch. The catch reports the
     * internal-server text with code 0, ignores the listener's return value so no toast appears,
     * and returns null.
     */
    private JSONObject decodeResponse(String response, BaseResponseListener baseResponseListener) {
        JSONObject data = null;
        try {
            if (Config.DEBUG)
                Log.v(TAG, "RESPONSE: " + response);
            JSONObject json = new JSONObject(response);

            int code = json.getInt("status");

            if (code == 200) {
                if (json.has("data") && !json.isNull("data"))
                    data = json.getJSONObject("data");
            } else {
                String message = json.getString("message");

                if (!baseResponseListener.onError(message, code, false)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                return null;
            }
        } catch (JSONException e1) {
            baseResponseListener.onError(context.getString(R.string.error_internal_server), 0, false);
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Follows the same envelope rules as decodeResponse, but "data" must be an array. A JSON null
     * data value makes getJSONArray throw, so it takes the internal-server path, and missing data
     * returns null.
     */
    private JSONArray decodeArrayResponse(String response, BaseResponseListener baseResponseListener) {
        JSONArray data = null;
        try {
            if (Config.DEBUG)
                Log.v(TAG, "RESPONSE: " + response);
            JSONObject json = new JSONObject(response);

            int code = json.getInt("status");

            if (code == 200) {
                if (json.has("data"))
                    data = json.getJSONArray("data");
            } else {
                String message = json.getString("message");

                if (!baseResponseListener.onError(message, code, false)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                return null;
            }
        } catch (JSONException e1) {
            baseResponseListener.onError(context.getString(R.string.error_internal_server), 0, false);
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Form-encoded variant without a custom timeout; passing 0 keeps Volley's default retry
     * policy.
     */
    public void stringRequest(String route, final int method, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(route, method, params, responseListener, 0);
    }

    /**
     * method must be a valid index into METHOD_NAMES (0 to 7), otherwise logRequest throws before
     * anything is queued. The params map is handed to Volley unchanged through getParams.
     */
    public void stringRequest(String route, final int method, final Map<String, String> params, final ResponseListener responseListener, int timeout) {
        String url = Config.API_URL + route;

        logRequest(METHOD_NAMES[method], url, params);


        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // onResponse runs even when decodeResponse returned null. Listeners reached
                // through this path must therefore handle null data, including after an error was
                // already reported through onError.
                JSONObject data = decodeResponse(response, responseListener);
                responseListener.onResponse(data);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseService.this.onErrorResponse(error, responseListener);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(false);
            }
        };
        // A positive timeout in milliseconds replaces the retry policy while keeping Volley's
        // default retry count and backoff. A timeout of 0 or less keeps the default policy.
        if (timeout > 0)
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is always off for requests sent through stringRequest.
        stringRequest.setShouldCache(false);
        VolleySingleton.addToQueue(stringRequest, context);
    }

    /**
     * JSON-body variant. It takes no timeout, so it always uses Volley's default retry policy.
     * body must be non-null, because both the logger and getBody call methods on it.
     */
    public void stringRequest(String route, final int method, final JSONObject body, final ResponseListener responseListener) {
        String url = Config.API_URL + route;

        logRequest(METHOD_NAMES[method], url, body);


        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject data = decodeResponse(response, responseListener);
                responseListener.onResponse(data);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseService.this.onErrorResponse(error, responseListener);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                String requestBody = body.toString();
                // getBytes() with no argument encodes using the platform default charset.
                return requestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Passing true adds the application/json Content-Type for the JSON body.
                return genHeader(true);
            }
        };
        stringRequest.setShouldCache(false);
        VolleySingleton.addToQueue(stringRequest, context);
    }

    /**
     * The PUT, POST and DELETE helpers below only fix the HTTP method. Map params go through the
     * form variant and JSONObject bodies through the JSON variant, and both can deliver null data
     * as described for stringRequest.
     */
    public void PUT(String route, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(route, Request.Method.PUT, params, responseListener);
    }

    public void PUT(String route, final JSONObject body, final ResponseListener responseListener) {
        stringRequest(route, Request.Method.PUT, body, responseListener);
    }

    public void POST(String route, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(route, Request.Method.POST, params, responseListener);
    }

    public void POST(String route, final Map<String, String> params, final ResponseListener responseListener, int timeout) {
        stringRequest(route, Request.Method.POST, params, responseListener, timeout);
    }

    public void POST(String route, final JSONObject body, final ResponseListener responseListener) {
        stringRequest(route, Request.Method.POST, body, responseListener);
    }

    public void DELETE(String route, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(route, Request.Method.DELETE, params, responseListener);
    }

    public void DELETE(String route, final JSONObject body, final ResponseListener responseListener) {
        stringRequest(route, Request.Method.DELETE, body, responseListener);
    }

    /**
     * Compresses a non-null bitmap to JPEG at quality 100 and sends it as one part named image.jpg
     * with type image/jpg under the imageField key. A null image sends only the text params. The
     * default timeout is used (0).
     */
    public void POST_MULTIPART(String route, final String imageField, final Bitmap image, final Map<String, String> params, final ResponseListener responseListener) {
        Map<String, DataPart> map = new HashMap<>();
        if (image != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] data = byteArrayOutputStream.toByteArray();
            map.put(imageField, new DataPart("image.jpg", data, "image/jpg"));
        }
        POST_MULTIPART(route, map, params, responseListener, 0);
    }

    /**
     * dataParams holds the file parts keyed by form field, and params holds the text fields; both
     * are returned as-is when the request builds its body. A positive timeout is applied the same
     * way as in stringRequest.
     */
    public void POST_MULTIPART(String route, final Map<String, DataPart> dataParams, final Map<String, String> params, final ResponseListener responseListener, int timeout) {
        String url = Config.API_URL + route;

        logRequest("POST_MULTIPART", url, params);

        // The response bytes are decoded with the platform default charset.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                JSONObject data = decodeResponse(resultResponse, responseListener);
                // Skipping null keeps onResponse non-null here. A 200 reply whose data is absent
                // or null reaches neither onResponse nor onError.
                if (data != null)
                    responseListener.onResponse(data);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseService.this.onErrorResponse(error, responseListener);
            }
        }) {

            @Override
            protected Map<String, DataPart> getByteData() {
                return dataParams;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(false);
            }
        };
        if (timeout > 0)
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        multipartRequest.setShouldCache(false);
        // Multipart requests use their own singleton queue rather than VolleySingleton.
        VolleySingletonMultipart.getInstance(context).addToRequestQueue(multipartRequest);
    }

    /**
     * Uses Volley's default timeout. No query parameters are sent and caching is off.
     */
    public void GET(String route, final ResponseListener responseListener) {
        GET(route, null, DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, false, responseListener);
    }

    public void GET(String route, final ResponseArrayListener responseArrayListener) {
        GET(route, null, DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, false, responseArrayListener);
    }

    /**
     * params are appended as a UTF-8 URL-encoded query string, and null params leave the URL bare.
     * cache decides whether Volley may serve this reply from its cache.
     */
    public void GET(String route, final Map<String, String> params, int timeout, boolean cache, final ResponseListener responseListener) {
        String url = Config.API_URL + route;

        if (params != null)
            url += "?" + UrlEncoder.urlEncodeUTF8(params);

        logRequest("GET", url, params);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject data = decodeResponse(response, responseListener);
                // onResponse is skipped for null data, so a 200 reply without data calls neither
                // onResponse nor onError.
                if (data != null)
                    responseListener.onResponse(data);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseService.this.onErrorResponse(error, responseListener);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(true);
            }
        };
        addToQueue(stringRequest, timeout, cache);
    }

    /**
     * Array counterpart of the GET above. It decodes with decodeArrayResponse so the caller
     * receives a JSONArray.
     */
    public void GET(String route, final Map<String, String> params, int timeout, boolean cache, final ResponseArrayListener responseListener) {
        String url = Config.API_URL + route;

        if (params != null)
            url += "?" + UrlEncoder.urlEncodeUTF8(params);

        logRequest("GET", url, params);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray data = decodeArrayResponse(response, responseListener);
                if (data != null)
                    responseListener.onResponse(data);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseService.this.onErrorResponse(error, responseListener);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(true);
            }
        };
        addToQueue(stringRequest, timeout, cache);
    }

    /**
     * Shared by both full GET variants. Applies the positive-timeout rule and the caller's cache
     * choice before queueing on VolleySingleton.
     */
    private void addToQueue(StringRequest stringRequest, int timeout, boolean cache) {
        if (timeout > 0)
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(cache);
        VolleySingleton.addToQueue(stringRequest, context);
    }

    /**
     * Listener defining methods to respond to server response or error
     */
    public interface BaseResponseListener {
        /**
         * Called when there was an error in performing the last request
         *
         * @param message error message from server or default client message
         * @param code    should return 0 for a client generated message
         * @return true if you want to override the default behavior (toast), false to keep default behavior
         */
        boolean onError(String message, int code, boolean internetError);
    }

    /**
     * Listener for object replies; its inherited onError covers both server-reported errors and
     * transport errors.
     */
    public interface ResponseListener extends BaseResponseListener {
        /**
         * @param data may be null for requests sent through stringRequest
         */
        void onResponse(JSONObject data);
    }

    /**
     * Used only by the array GET variants.
     */
    public interface ResponseArrayListener extends BaseResponseListener {
        /**
         * @param data should be not null
         */
        void onResponse(JSONArray data);
    }
}

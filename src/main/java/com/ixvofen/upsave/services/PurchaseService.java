/*
 * Reports a billing Purchase to the server and, on success, saves the user object returned with it
 * to the cache through UserService. The sendingPurchase flag allows one report per instance to be
 * in flight. Calls made while the flag is set return without any callback. The flag is cleared
 * after a non-null reply or an error.
 */
package com.ixvofen.upsave.services;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.ixvofen.upsave.R;
import com.ixvofen.upsave.entities.User;
import com.ixvofen.upsave.helpers.RateLimiter;
import com.ixvofen.upsave.helpers.billing.BillingUtilities;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.network.Decoder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseService {
    BaseService baseService;
    Context context;
    RateLimiter rateLimiter;
    private static final String CACHE_KEY = "purchase_details";
    /**
     * Set to true just before the POST and set back to false once the reply or error has been
     * handled.
     */
    private boolean sendingPurchase = false;

    public PurchaseService(Context context) {
        baseService = new BaseService(context);
        rateLimiter = new RateLimiter(context);
        this.context = context;
    }

    /*
      -- Send purchase to server  --
     */
    public void refreshPurchase(Purchase purchase, final OnEventListener onEventListener) {
        // A second call made while a report is in flight is dropped; its listener is never called.
        if (sendingPurchase) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("purchase_token", purchase.getPurchaseToken());
        // The purchase time, in epoch milliseconds, is wrapped in a Date and formatted by Decoder.
        params.put("purchased_at", Decoder.toStringDate(new Date(purchase.getPurchaseTime())));
        params.put("order_id", purchase.getOrderId());
        // Only the purchase's first product id is sent, taken through BillingUtilities.
        params.put("product_id", BillingUtilities.purchaseGetFirstSku(purchase));
        // The flag is set only after every parameter has been built, so an exception while
        // building them leaves it clear.
        sendingPurchase = true;
        baseService.POST("/purchase", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                if (result == null) return;
                try {
                    // Fetched only to check that a "purchase" object exists; if it is missing, the
                    // JSONException leads to the failure branch.
                    result.getJSONObject("purchase");
                    User user = new User();
                    user.fromJSON(result.getJSONObject("user"));
                    // The returned user is saved to the cache before success is reported.
                    UserService.saveUserCache(context, user);
                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors here report the reach-server string, not the internal-server
                    // string used by the other services.
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
                sendingPurchase = false;
            }

            @Override
            public boolean onError(String error, int code, boolean network_error) {
                onEventListener.onFailure(error);
                sendingPurchase = false;
                return true;
            }
        });
    }
}

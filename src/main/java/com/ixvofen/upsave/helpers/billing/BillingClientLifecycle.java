/*
 * Keeps one app-wide Play Billing connection and turns purchase results into a stored premium
 * flag. As a lifecycle observer it builds a BillingClient on ON_CREATE and ends it on ON_DESTROY.
 * Once setup reports OK, it loads the details of the "lifetime_premium" product and the existing
 * in-app purchases. Both existing and new purchases pass through processPurchases. For a completed
 * lifetime purchase, that method saves the flag and the purchase JSON to preferences, reports the
 * purchase to the server when logged in, and notifies the Callback. purchasePremiumLifetime needs
 * the product details loaded at setup.
 */
package com.ixvofen.upsave.helpers.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixvofen.upsave.Config;
import com.ixvofen.upsave.listeners.OnEventListener;
import com.ixvofen.upsave.pref.Pref;
import com.ixvofen.upsave.services.PurchaseService;
import com.ixvofen.upsave.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {


    /**
     * These are the preference keys written by setIsPremium(boolean) and setPurchaseDetails.
     */
    public static String KEY_PREMIUM = "is_premium";
    public static String KEY_PURCHASE_DETAILS = "purchase_details";
    private static final String TAG = "billing";
    private BillingClient billingClient;
    private boolean isPremium = false;
    private Application app;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;
    PurchaseService purchaseService;
    Callback callback;
    /**
     * This is the product details for the Premium product
     */
    SkuDetails premiumLifetimeSKUDetails;
    /**
     * Holds the last list passed to processPurchases. It can become null after an OK update that
     * carries no list.
     */
    List<Purchase> purchases= new ArrayList<Purchase>();

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * Only the Application from the first call is kept. Once the instance exists, later arguments
     * are ignored.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        Log.d(TAG, "getInstance");
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                    Log.d(TAG, "getInstance 2");
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Create BillingClient, connect to Google Play and create the purchase service
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        // startConnection is asynchronous. Its result arrives in onBillingSetupFinished, which
        // starts the queries.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }

        // A new PurchaseService is made on every ON_CREATE. updateServerPurchase depends on it.
        purchaseService = new PurchaseService(app);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");

        // Only a ready client is ended. A client that is still connecting is left as it is.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    //region Billing Client Callbacks
    /*****************************
     * Billing Client Callbacks *
     *****************************/

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int response = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + response + " " + billingResult.getDebugMessage());

        // Any other response code leaves both queries unrun, and nothing here retries the
        // connection.
        if (response == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            // This doesn't mean that your app is set up correctly in the console -- it just
            // means that you have a connection to the Billing service.
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. A new connection is made only when the next ON_CREATE builds a new client.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    //endregion

    //region Query Purchases
    /**********************
     * Query Purchases *
     **********************/

    /**
     * Query Google Play Billing for existing purchases.
     * <p>
     * New purchases will be provided to PurchasesUpdatedListener.
     */
    public void queryPurchases() {
        // The readiness check only logs, and the query is still issued.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases:  inapp");
        // Only one-time (INAPP) products are queried. A non-OK result is dropped without touching
        // the stored list or the flag.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "error query purchases");
                            return;
                        }
                        processPurchases(list);
                    }
                }
        );
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     *
     * @param billingResult result of the purchase flow.
     * @param list         the new list of purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage");
        // Only an OK result changes state. The other listed codes are just logged, and codes not
        // listed are ignored.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK: {
                // Both branches pass the list on, so a null list on OK still reaches
                // processPurchases and replaces the stored list.
                if (list == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(list);
                }
                break;

            }
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    /**
     * Store the purchase list and mark the user premium for a lifetime premium purchase.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList != null)
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
        else
            Log.d(TAG, "processPurchases: with no purchases");

        // isUnchangedPurchaseList returns false, so every list is processed in full.
        if (isUnchangedPurchaseList(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        // This is stored before the null check, so a null list also replaces the previous one.
        purchases = purchasesList;
        if (purchasesList == null) {
            return;
        }
        if (Config.DEBUG)
            logAcknowledgementStatus(purchasesList);
        for (Purchase purchase : purchasesList) {

            // One purchase can cover several product ids, and each id is checked on its own.
            for (int i = 0; i < purchase.getProducts().size(); i++) {
                String sku = purchase.getProducts().get(i);
                Log.d(TAG, "purchase SKU:" + sku);
                Log.d(TAG, "purchase details: orderId=" + purchase.getOrderId());
                switch (sku) {
                    case "lifetime_premium": {
                        // A pending lifetime purchase is skipped here. It only counts once a later
                        // update or query reports it as PURCHASED.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            Log.d(TAG, "purchase not completed, state=" + purchase.getPurchaseState());
                            break;
                        }
                        // The field's current value is passed on as wasAlreadyPremium.
                        setIsPremium(isPremium, purchase);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns early when UserService already reports premium; in that case there is no preference
     * write, server update or callback. Otherwise it saves the flag and the purchase JSON, then
     * starts the server update. The callback gets onRefresh here and may get it again when the
     * server call finishes.
     */
    private void setIsPremium(boolean wasAlreadyPremium, Purchase purchase) {
        if(UserService.isPremium(app)){
            //the user is already premium
            return;
        }
        setIsPremium(true);
        if (purchase != null)
            setPurchaseDetails(purchase);
        updateServerPurchase(purchase);
        if (callback != null) {
            callback.onRefresh(wasAlreadyPremium);
        }
    }

    /**
     * Counts the acknowledged and unacknowledged purchases in the list. It is only called when
     * Config.DEBUG is set.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int unacknowledgedPurchases = 0;
        int acknowledgedPurchases = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                acknowledgedPurchases++;
            } else {
                unacknowledgedPurchases++;

            }
        }
        Log.d(TAG, "logAcknowledgementStatus: " +
                "acknowledged=" + acknowledgedPurchases +
                " unacknowledged=" + unacknowledgedPurchases
        );
    }

    /**
     * Check whether the purchases have changed before posting changes.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        // processPurchases never stops early on this check.
        return false;
    }
    //endregion

    //region SKU Details
    /**************************
     * SkuDetails queries *
     **************************/

    /**
     * In order to make purchases, you need the [SkuDetails] for the item.
     */
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        List<String> skuList = new ArrayList<>();
        // Only the lifetime product id is requested.
        skuList.add("lifetime_premium");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.ProductType.INAPP)
                .setSkusList(skuList).build();

        billingClient.querySkuDetailsAsync(
                params,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> list) {
                        Log.i(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        // Only a reply with exactly one product is kept and passed to the
                        // callback. An empty, null or longer list leaves the previous details in
                        // place. Those details stay null until one reply succeeds, and until then
                        // purchasePremiumLifetime does nothing.
                        if ((list != null) && (list.size() == 1)) {
                            premiumLifetimeSKUDetails=list.get(0);
                            Log.i(TAG, "price: " + premiumLifetimeSKUDetails.getSku() + premiumLifetimeSKUDetails.getPrice());

                            if (callback != null) {
                                callback.onInAppSkuDetails(premiumLifetimeSKUDetails);
                            }
                        }
                    }
                }
        );
    }
    //endregion

    //region Launch Purchase Flow
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }
    //endregion

    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });

    }

    private void updateServerPurchase(Purchase purchase) {
        // not logged-in
        if (!UserService.isLoggedIn(app.getApplicationContext())) {
            return;
        }
        purchaseService.refreshPurchase(purchase, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // After a successful server refresh, the callback gets the premium state as
                // UserService now reports it.
                if (callback != null) {
                    callback.onRefresh(UserService.isPremium(app.getApplicationContext()));
                }
                if (Config.DEBUG)
                    if (UserService.isPremium(app.getApplicationContext())) {
                        Log.d(TAG, "CHECKED: You are Premium!");
                    } else {
                        Log.d(TAG, "CHECKED: NOT PREMIUM");
                    }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    // On failure, the callback gets the in-memory isPremium field instead.
                    callback.onRefresh(isPremium);
                }
            }
        });
    }

    public void purchasePremiumLifetime(Activity activity) {
        // This is a no-op until querySkuDetails has stored the product details.
        if (premiumLifetimeSKUDetails == null)
            return;

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(premiumLifetimeSKUDetails)
                .build();
        launchBillingFlow(activity, params);
    }

    public void consumePremiumLifetime(Purchase purchase) {
        // Only acts when Config.DEBUG is set. Consuming the lifetime product makes it purchasable
        // again. The stored flag is cleared right away and again in the consume reply, whatever
        // that reply's response code is.
        if (Config.DEBUG) {
            ConsumeParams params = ConsumeParams.newBuilder().
                    setPurchaseToken(purchase.getPurchaseToken()).
                    build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Log.d(TAG, "Consumed Premium success");
                    setIsPremium(false);
                }
            });
            setIsPremium(false);
            Log.d(TAG, "Consumed Premium");
        }
    }

    /**
     * May pass null when the product details have not been loaded yet.
     */
    public void refreshSkuDetails(){
        if(callback!=null){
            callback.onInAppSkuDetails(premiumLifetimeSKUDetails);
        }
    }

    /**
     * Reports the in-memory isPremium field, not the stored preference.
     */
    public void refreshIsPremium(){
        if(callback!=null){
            callback.onRefresh(isPremium);
        }
    }

    /**
     * Writes the flag only to the preference under KEY_PREMIUM.
     */
    private void setIsPremium(boolean isPremium) {
        Pref.savePref(app, isPremium, KEY_PREMIUM);
    }

    /**
     * Saves the purchase's original JSON text under KEY_PURCHASE_DETAILS.
     */
    private void setPurchaseDetails(Purchase originalJson) {
        Pref.savePref(app, originalJson.getOriginalJson(), KEY_PURCHASE_DETAILS);
    }

    /**
     * Receives premium-state refreshes and product details. Either method may be called more than
     * once for the same purchase.
     */
    public interface Callback {
        void onRefresh(boolean isPremium);

        void onInAppSkuDetails(SkuDetails detail);

    }
}

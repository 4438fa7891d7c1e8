package com.ixvofen.upsave.helpers.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingUtilities {

    /**
     * Check is this purchase contains the SKU
     *
     * @param p A purchase object.
     * @return boolean value. True if this purchase object has the SKU.
     */
    public static boolean purchaseHasSku(Purchase p, String sku) {
        if (p == null) {
            return false;
        }
        if (p.getProducts() == null || p.getProducts().size() == 0) {
            return false;
        }
        if (p.getProducts().get(0).equals(sku)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first product of the purchase, or null when the purchase or its product list is
     * null or empty.
     */
    public static String purchaseGetFirstSku(Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        if (purchase.getProducts() == null || purchase.getProducts().size() == 0) {
            return null;
        }
        return purchase.getProducts().get(0);
    }

    /**
     * Search for a purchase with a sku.
     *
     * @param purchases The list of purchases to search.
     * @param sku       The sku to search for
     * @return A Purchase with the sku or null
     */
    public static Purchase getPurchaseForSku(List<Purchase> purchases, String sku) {
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (sku.equals(p.getProducts().get(0))) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Searches for a subscription purchase with the sku.
     * Returns true only if a purchase with the sku is found.
     *
     * @param purchases List of found purchases
     * @param sku       The sku to search for
     * @return Whether a purchase with the sku is in the list
     */
    public static boolean deviceHasGooglePlaySubscription(List<Purchase> purchases, String sku) {
        Purchase p = getPurchaseForSku(purchases, sku);
        return p != null;
    }
}

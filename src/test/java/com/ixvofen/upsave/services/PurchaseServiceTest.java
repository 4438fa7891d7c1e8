/*
 * Sends a lifetime premium purchase to the server through PurchaseService.refreshPurchase and
 * checks that the logged-in user turns premium.
 */
package com.ixvofen.upsave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.ixvofen.upsave.ServerTestCase;

import org.json.JSONException;
import org.junit.Test;

public class PurchaseServiceTest extends ServerTestCase {

    @Test
    public void aPurchaseMakesTheUserPremium() throws JSONException {
        register("ann@example.com");
        assertFalse(UserService.isPremium(context));
        // purchaseTime is the current time in milliseconds, and the JSON carries no purchaseState
        // field.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"token-1\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"productId\":\"lifetime_premium\"}", "signature");
        Outcome<Object> outcome = new Outcome<>();
        new PurchaseService(context).refreshPurchase(purchase, outcome);
        assertEquals("success", outcome.get());
        // isPremium is read on this side, so success must also have updated the locally held
        // state.
        assertTrue(UserService.isPremium(context));
    }
}

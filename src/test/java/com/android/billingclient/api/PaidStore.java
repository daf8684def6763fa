package com.android.billingclient.api;

import org.json.JSONException;

/** Test-only switch of the billing stand-in to paid: each billing flow ends in a purchase of its product. */
public final class PaidStore {
    public static void set(boolean paid) {
        BillingClient.checkout = paid ? details -> purchase(details.getSku()) : null;
    }

    private static Purchase purchase(String sku) {
        try {
            return new Purchase("{\"orderId\":\"order-1\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":1,\"purchaseToken\":\"token-1\"}", "c2lnbmVk");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Stand-in for Play Billing's Purchase: read from its signed JSON ("orderId", "productId",
 * "purchaseState" (1 purchased, 2 pending), "purchaseToken", "quantity", "acknowledged").
 * Obfuscated names as called: c() order id, d() the JSON, g() state, i() token, j() quantity,
 * k() signature, l() product ids, m() acknowledged. The stand-in itself makes none.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String c() {
        return json.optString("orderId", null);
    }

    public String d() {
        return originalJson;
    }

    public int g() {
        return json.optInt("purchaseState");
    }

    public String i() {
        return json.optString("purchaseToken");
    }

    public int j() {
        return json.optInt("quantity", 1);
    }

    public String k() {
        return signature;
    }

    public ArrayList<String> l() {
        return new ArrayList<>(Collections.singletonList(json.optString("productId")));
    }

    public boolean m() {
        return json.optBoolean("acknowledged");
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}

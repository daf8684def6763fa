/*
 * Stand-in for Play Billing's BillingClient (the billing service is not rebuilt). It answers
 * unpaid: product queries answer for the ids asked, a billing flow ends cancelled by the user,
 * nothing is owned (so acknowledging or consuming answers ITEM_NOT_OWNED). Replies arrive on the
 * main looper. Obfuscated names as called: c() ends the connection, d() is the connection state
 * (0 disconnected, 1 connecting, 2 connected, 3 closed), f() is ready; Builder.c() enables
 * pending purchases and Builder.a() builds.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class BillingClient {
    // What a billing flow ends in; null (the stand-in's answer) means the user cancelled. Only code
    // in the tests sets it, to make a flow end in a purchase.
    static Function<SkuDetails, Purchase> checkout;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile int state = 0;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder c() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        state = 1;
        main.post(() -> {
            if (state == 1) {
                state = 2;
                stateListener.onBillingSetupFinished(result(0));
            }
        });
    }

    public void c() {
        state = 3;
    }

    public int d() {
        return state;
    }

    public boolean f() {
        return state == 2;
    }

    public BillingResult isFeatureSupported(String feature) {
        return status();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        BillingResult result = status();
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : result.b() == 0 ? params.skus : Collections.<String>emptyList()) {
            list.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> l.onSkuDetailsResponse(result, list));
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        BillingResult result = status();
        main.post(() -> l.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        BillingResult result = status();
        main.post(() -> l.onPurchaseHistoryResponse(result, new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!f()) {
            return status();
        }
        Purchase purchase = checkout == null ? null : checkout.apply(params.skuDetails);
        main.post(() -> listener.onPurchasesUpdated(result(purchase == null ? 1 : 0),
                purchase == null ? null : Collections.singletonList(purchase)));
        return result(0);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        BillingResult result = f() ? result(8) : status();
        main.post(() -> l.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult result = f() ? result(8) : status();
        main.post(() -> l.onConsumeResponse(result, params.token));
    }

    // OK when connected, SERVICE_DISCONNECTED otherwise.
    private BillingResult status() {
        return result(f() ? 0 : -1);
    }

    private static BillingResult result(int code) {
        return BillingResult.c().setResponseCode(code).a();
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface PurchaseHistoryResponseListener {
        void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult result);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }
}

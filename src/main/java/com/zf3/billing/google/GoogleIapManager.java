/*
 * Connects the Android billing library to native game code and reports each outcome through native
 * callbacks, nearly all posted to the game thread through ThreadManager. One BillingClient is kept
 * connected, and failed steps are retried on the main-thread handler with a shared backoff that
 * starts at one second, doubles per retry and stops growing at fifteen minutes. Product details
 * are fetched into skuDetailsCache, and purchase, acknowledge and consume need a cached entry
 * before they can look up an owned purchase. Product requests, history restores and purchase
 * queries each fan out per type ("inapp", "subs") and finish once every type has answered. Store
 * updates and query results both pass through onPurchasesUpdated and processPurchases, which sort
 * them into success, restore, acknowledgement or failure notifications.
 */
package com.zf3.billing.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import appcontext.AppContextHolder;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.threads.ThreadManager;

import org.greenrobot.eventbus.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves as both billing listeners: ensureConnected passes it to the client builder
 * for purchase updates and to startConnection for connection events, so every library callback
 * arrives on the methods below.
 */
@SuppressWarnings({"WeakerAccess", "SynchronizeOnNonFinalField",
        "unused", "FieldCanBeLocal", "UnusedReturnValue"})
public class GoogleIapManager
        implements BillingClientStateListener, PurchasesUpdatedListener {

    // Four hours, or 14,400,000 ms: after a successful product request the same request is posted
    // again after this delay, so product details are fetched again while the app runs.
    private static final long PRODUCTS_REFRESH_DELAY_MS = 4 * 60 * 60 * 1000;
    private static final long ONE_SECOND_MS = 1000L;
    // Cap of 900,000 ms. Starting from one second, scheduleRetry posts after 1, 2, 4, ..., 256 and
    // 512 seconds; doubling again would give 1024 s, so the delay stays at 900 s from then on.
    private static final long MAX_RETRY_DELAY_MS = 15 * 60 * ONE_SECOND_MS;
    private static final String CONNECTION_FAILED_MESSAGE = "Connection to store failed.";
    // Static handler on the main looper, so every retry and refresh runs on the main thread;
    // cleanup's removeCallbacksAndMessages(null) clears every post on it, retries and the product
    // refresh alike.
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    // Can be null if the context holder has no ThreadManager; init and ensureConnected check this
    // before any work, because nearly every notification is posted through it.
    private final ThreadManager threadManager = AppContextHolder.getInstance().get(ThreadManager.class);
    // Built lazily and rebuilt by ensureConnected; null until the first connection attempt.
    private BillingClient billingClient = null;
    // Types awaiting a product-details reply in the current round; a null value means the reply
    // for that type is still outstanding, and a non-empty map makes requestProductsData refuse a
    // new round.
    private final Map<String, BillingResult> skuResponses = new HashMap<>();
    // Replaced with the consumable array on each requestProductsData; containsConsumable reads it
    // to decide whether a purchase is reported at once or acknowledged first.
    private final Set<String> consumableSkus = new HashSet<>();
    // Keyed by getSku(); cleared at the start of each product request, so purchase, acknowledge
    // and consume fail with "not available" for a SKU until its details arrive again.
    private final Map<String, SkuDetails> skuDetailsCache = new HashMap<>();
    // Closure over the arrays of the last product request; it serves both as the failure retry and
    // as the four-hour refresh, and is swapped out on each new request.
    private Runnable requestProductsRetry = null;
    // SKUs whose billing flow was launched and has no result yet. Insertion order matters: when a
    // failed update names no SKU, the oldest entry is taken as the one that failed.
    private final Set<String> pendingPurchaseSkus = new LinkedHashSet<>();
    // Set when a flow is launched so the activity resume that follows the purchase screen does not
    // start a purchase query; that resume clears it again.
    private boolean purchaseFlowStarted = false;
    // Values passed as purchase tokens (purchase.i()) with an acknowledge request in flight; a
    // second request for the same value is dropped until the response removes it.
    private final Set<String> acknowledgingTokens = new HashSet<>();
    // Same scheme as acknowledgingTokens, for consume requests in flight.
    private final Set<String> consumingTokens = new HashSet<>();
    // Per-type completion map for the history restore, used the same way as skuResponses.
    private final Map<String, BillingResult> restoreResponses = new HashMap<>();
    // Per-type completion map for the purchase query, used the same way as skuResponses.
    private final Map<String, BillingResult> queryResponses = new HashMap<>();
    // Retry tasks are kept as fields so the same Runnable instance is posted each time;
    // scheduleRetry's removeCallbacks then replaces an earlier post instead of adding a second
    // one.
    private final Runnable retryConnectionTask = () -> ensureConnected();
    private final Runnable retryRestoreTask = () -> restorePurchases();
    // Current backoff. Each scheduleRetry doubles it after posting, and successful steps call
    // resetRetryDelay to bring it back to one second.
    private long retryDelayMs = ONE_SECOND_MS;
    // Set only by cleanup; from then on ensureConnected returns false and scheduleRetry posts
    // nothing, so the instance can no longer reconnect.
    private boolean finalised = false;
    private final Runnable retryQueryTask = () -> queryPurchases();

    // Entry point: registers for activity events and starts the first connection. The outcome is
    // reported later through onBillingSetupFinished, not by this method.
    public void init() {
        ZLog.info("Billing", "init");
        if (threadManager == null) {
            ZLog.error("Billing", "Failed to initialise billing: thread manager is absent.");
            // No thread manager to post through, so the native failure callback is called directly
            // on the caller's thread and event registration is skipped.
            onSetupFinished(false);
            return;
        }
        AppContextHolder.getInstance().getEventBus().register(this);
        ensureConnected();
    }

    // Runs on activity destroy as well as on an explicit call. finalised is set first so that any
    // later ensureConnected or scheduleRetry call does nothing.
    public void cleanup() {
        ZLog.info("Billing", "cleanup: disconnecting");
        finalised = true;
        try {
            if (billingClient != null) {
                billingClient.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error("Billing", "Failed to endConnection().");
        }
        AppContextHolder.getInstance().getEventBus().unregister(this);
        // Drops every pending retry and the scheduled product refresh.
        MAIN_HANDLER.removeCallbacksAndMessages(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // A result of 0 (labelled OK by describeResponse) counts as connected. This also receives
        // synthetic code-6 results from ensureConnected when building or connecting throws, so
        // those failures schedule a reconnect through the same path.
        boolean success = billingResult.b() == 0;
        logResult(success, builder()
                .append("onBillingSetupFinished:")
                .append(describeResponse(billingResult))
                .append(describeConnectionState(billingClient))
                .toString());
        // Native code hears about both outcomes, always on the game thread.
        threadManager.runOnGameThread(() -> onSetupFinished(success));
        if (success) {
            resetRetryDelay();
            // On a new connection, restorePurchases runs, and once history answers it chains into
            // queryPurchases, so owned purchases are delivered again after every reconnect.
            restorePurchases();
        } else {
            scheduleRetry(retryConnectionTask);
        }
    }

    // Bus subscriber. Coming back from the purchase screen resumes the activity, and
    // onPurchasesUpdated already reports that flow, so the first resume after a launch only clears
    // the flag. Any other resume queries purchases with a fresh backoff, which picks up purchases
    // finished outside the app.
    @Subscribe
    public void onActivityResume(@NonNull final GameActivityOnResumeCalled event) {
        ZLog.info("Billing", builder()
                .append("onActivityResume: ")
                .append(purchaseFlowStarted ? "skip" : "query purchases")
                .toString());
        if (purchaseFlowStarted) {
            purchaseFlowStarted = false;
        } else {
            resetRetryDelay();
            queryPurchases();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Native code is told setup is false again, and the posted retryConnectionTask calls
        // ensureConnected, which rebuilds or reconnects the client.
        ZLog.warning("Billing", "onBillingServiceDisconnected:" + describeConnectionState(billingClient));
        threadManager.runOnGameThread(() -> onSetupFinished(false));
        scheduleRetry(retryConnectionTask);
    }

    @Subscribe
    public void onActivityDestroy(@NonNull final GameActivityOnDestroyCalled event) {
        ZLog.info("Billing", "onActivityDestroy");
        // cleanup sets finalised, so this instance stays disconnected after the activity is gone.
        cleanup();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void onPurchasesUpdated(
            @NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases) {
        // Code 7 (ITEM_ALREADY_OWNED) means restore. handlePurchasesResponse rewrites successful
        // query results to 7, so query results take this path too. For example, a query answering
        // 0 with two purchases arrives here as 7 with a non-null list, giving restore=true and
        // success=true, and goes to processPurchases(list, true).
        boolean restore = billingResult.b() == 7;
        boolean success = (billingResult.b() == 0 || restore)
                && purchases != null;
        StringBuilder sb = new StringBuilder()
                .append("onPurchasesUpdated:")
                .append(describeResponse(billingResult))
                .append("\n\tpurchases count: ")
                .append(purchases != null ? purchases.size() : null);
        // Only builds log text; each purchase's l() entries are listed with their count.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                sb.append("\n\tskus: [")
                        .append(purchase.l().size())
                        .append("] ")
                        .append(purchase.l().toString());
            }
        }
        logResult(success, sb.toString());
        if (success) {
            ZLog.info("Billing", "onPurchasesUpdated: purchase initiated successfully");
            processPurchases(purchases, restore);
        } else {
            // Failure path: the strings in each purchase's l() name the affected SKUs; with a null
            // list the list stays empty.
            List<String> skus = new ArrayList<>();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    skus.addAll(purchase.l());
                }
            }
            // With zero or several pending SKUs, an empty result cannot be tied to one SKU. The
            // warning is only logged; the oldest pending SKU is still taken below, and with none
            // pending the notifications loop over an empty list.
            if (skus.isEmpty()
                    && pendingPurchaseSkus.size() != 1) {
                ZLog.warning("Billing", "onPurchasesUpdated: ambiguous purchase result");
            }
            if (skus.isEmpty()
                    && !pendingPurchaseSkus.isEmpty()) {
                skus.add(pendingPurchaseSkus.iterator().next());
            }
            // Clears the resolved SKUs from pending so the same SKU can be launched again.
            pendingPurchaseSkus.removeAll(skus);
            // Reached when code 7 comes with a null list. Each SKU is queried again: a found
            // purchase is handled by resolveExistingPurchase, and if none is found
            // notifyOwnedPurchaseNotFound reports a failure.
            if (restore) {
                ZLog.error("Billing", "onPurchasesUpdated: item already owned " + skus.toString());
                for (String sku : skus) {
                    queryOwnedThenRun(sku, () -> notifyOwnedPurchaseNotFound(sku));
                }
            } else if (billingResult.b() == 1) {
                ZLog.info("Billing", "onPurchasesUpdated: user canceled purchase " + skus.toString());
                notifyPurchaseCancelled(skus);
            } else {
                ZLog.error("Billing", "onPurchasesUpdated: purchase failed " + skus.toString());
                dispatchPurchasesFailed(skus, describeError(billingResult));
            }
        }
    }

    private void notifyOwnedPurchaseNotFound(@NonNull String sku) {
        notifyPurchaseFailure(sku, sku + ": owned purchase was not found");
    }

    // Queries current purchases for each supported type and feeds every reply through
    // handlePurchasesResponse. A non-empty queryResponses means a round is running, so overlapping
    // calls return at once.
    public synchronized void queryPurchases() {
        ZLog.info("Billing", "queryPurchases:");
        if (!queryResponses.isEmpty()) {
            ZLog.warning("Billing", "queryPurchases: is in progress");
            return;
        }
        // No retry is scheduled here. ensureConnected has started connecting, and a successful
        // setup leads back to this method through restorePurchases.
        if (!ensureConnected()) {
            threadManager.runOnGameThread(this::notifyQueryConnectionFailed);
            return;
        }
        // Both keys are added before either query is sent, so a reply that arrives early, or the
        // catch block below, cannot make checkQueryComplete see a finished round while the other
        // type is still missing.
        queryResponses.put("inapp", null);
        boolean subscriptionsSupported = isSubscriptionsSupported();
        if (subscriptionsSupported) {
            queryResponses.put("subs", null);
        }
        try {
            billingClient.queryPurchasesAsync("inapp",
                    (result, purchases) -> onInAppQueryResult(result, purchases));
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error("Billing", "Failed to queryPurchasesAsync(inapp).");
            // The synthetic code-6 result goes through the normal handler, so the round still
            // completes, reports failure and schedules a retry.
            handlePurchasesResponse("inapp", createErrorResult("Failed to queryPurchasesAsync(inapp)."), null);
        }
        if (subscriptionsSupported) {
            try {
                billingClient.queryPurchasesAsync("subs",
                        (result, purchases) -> onSubsQueryResult(result, purchases));
            } catch (Exception e) {
                e.printStackTrace();
                ZLog.error("Billing", "Failed to queryPurchasesAsync(subs).");
                handlePurchasesResponse("subs", createErrorResult("Failed to queryPurchasesAsync(subs)."), null);
            }
        }
    }

    private void notifyQueryConnectionFailed() {
        onRestorePurchasesFailed(CONNECTION_FAILED_MESSAGE);
    }

    // Adapter that tags the library's reply with its type.
    private void onInAppQueryResult(@NonNull BillingResult billingResult,
                                    @NonNull List<Purchase> purchases) {
        handlePurchasesResponse("inapp", billingResult, purchases);
    }

    private void onSubsQueryResult(@NonNull BillingResult billingResult,
                                   @NonNull List<Purchase> purchases) {
        handlePurchasesResponse("subs", billingResult, purchases);
    }

    // Each query reply is forwarded to onPurchasesUpdated with its code rewritten, then recorded
    // for the completion check.
    private synchronized void handlePurchasesResponse(
            @NonNull String skuType,
            @NonNull BillingResult billingResult,
            @Nullable List<Purchase> purchases) {
        logResult(billingResult.b() == 0 && purchases != null,
                builder()
                        .append("onQueryPurchasesResponse: ")
                        .append(skuType)
                        .append(describeResponse(billingResult))
                        .append("\n\t")
                        .append(skuType)
                        .append(": ")
                        .append(purchases != null ? purchases.size() : null)
                        .toString());
        // Successfully queried purchases are reported as already owned, so they are processed as restored.
        BillingResult.Builder builder = BillingResult.c();
        // The debug message is copied as it is; only the code may change.
        builder.setResponseCode(billingResult.b()).setDebugMessage(billingResult.a());
        if (billingResult.b() == 0) {
            builder.setResponseCode(7);
        }
        onPurchasesUpdated(builder.a(), purchases);
        // The original result, not the rewritten one, is recorded, so checkQueryComplete still
        // counts the round as successful only when every type returned 0.
        queryResponses.put(skuType, billingResult);
        checkQueryComplete();
    }

    // Nothing happens until every type has a reply. If any reply is non-zero, the map is cleared
    // so a new query can start, native hears of a restore failure with that result, and
    // retryQueryTask is scheduled. Iteration is over a HashMap, so when both types fail, which
    // failure is reported is not fixed.
    private synchronized void checkQueryComplete() {
        if (queryResponses.containsValue(null)) {
            return;
        }
        for (BillingResult r : queryResponses.values()) {
            if (r.b() != 0) {
                queryResponses.clear();
                threadManager.runOnGameThread(() -> notifyQueryPurchasesFailed(r));
                scheduleRetry(retryQueryTask);
                return;
            }
        }
        // All types returned 0; the round ends and restore success is reported.
        queryResponses.clear();
        threadManager.runOnGameThread(this::onRestorePurchasesSucceeded);
    }

    private void notifyQueryPurchasesFailed(@NonNull BillingResult billingResult) {
        onRestorePurchasesFailed(describeError(billingResult));
    }

    // Logs at info on success and error otherwise, so log level tracks the outcome.
    private static void logResult(boolean success, @NonNull String message) {
        if (success) {
            ZLog.info("Billing", message);
        } else {
            ZLog.error("Billing", message);
        }
    }

    // Before launching a flow, the owned purchases of the SKU's type are checked so an item
    // already owned is delivered instead of bought twice.
    public void purchase(@NonNull String sku) {
        ZLog.info("Billing", "purchase: " + sku);

        resetRetryDelay();
        queryOwnedThenRun(sku, () -> startNewPurchase(sku));
    }

    // Any lookup error, such as missing details, no connection or a failed query, becomes a
    // purchase failure for the SKU.
    private void queryOwnedThenRun(@NonNull String sku, @NonNull Runnable withResult) {
        queryOwnedPurchase(sku,
                r -> resolveExistingPurchase(sku, withResult, r),
                m -> reportPurchaseFailureDeferred(sku, m));
    }

    // The states are the ones logged here: "already purchased" goes through processPurchases as a
    // new purchase, so it is delivered as a success; "pending user action" fails; any other state,
    // or no purchase found, falls through to withResult.
    private void resolveExistingPurchase(@NonNull String sku, @NonNull Runnable withResult, @Nullable Purchase r) {
        if (r != null) {
            switch (r.g()) {
                case 1:
                    ZLog.warning("Billing", sku + ": already purchased");
                    processPurchases(Collections.singletonList(r), false);
                    return;
                case 2:
                    ZLog.warning("Billing", sku + ": pending user action");
                    failPurchase(r, "purchase is pending user action");
                    return;
                default:
                    ZLog.warning("Billing", sku + ": state is unspecified");
            }
        }
        withResult.run();
    }

    private void reportPurchaseFailureDeferred(@NonNull String sku, @NonNull String message) {
        notifyPurchaseFailure(sku, message);
    }

    private void startNewPurchase(@NonNull String sku) {
        launchPurchaseFlow(sku);
    }

    // Looks up the owned purchase for the SKU and acknowledges it. The consumable warning is only
    // logged and the acknowledge still goes ahead.
    public synchronized void acknowledge(@NonNull String sku) {
        ZLog.info("Billing", "acknowledge: " + sku);

        if (consumableSkus.contains(sku)) {
            ZLog.warning("Billing", sku + ": acknowledging consumable inapp");
        }
        queryOwnedPurchase(sku, purchase -> acknowledgeOrFail(sku, purchase),
                err -> onAcknowledgeError(sku, err));
    }

    private void onAcknowledgeError(String sku, @NonNull String message) {
        handleAcknowledgeError(sku, message);
    }

    // One failure produces both an acknowledge failure and a purchase failure for the SKU, then a
    // retry that repeats the whole lookup through acknowledge(sku).
    private void handleAcknowledgeError(@NonNull String sku, @NonNull String message) {
        threadManager.runOnGameThread(() -> notifyAcknowledgeFailed(sku, message));
        notifyPurchaseFailure(sku, message);
        scheduleRetry(() -> retryAcknowledge(sku));
    }

    private void retryAcknowledge(String sku) {
        acknowledge(sku);
    }

    // Same flow as acknowledge: owned lookup, then consume; a non-consumable SKU only logs a
    // warning.
    public synchronized void consume(@NonNull String sku) {
        ZLog.info("Billing", "consume: " + sku);
        if (!consumableSkus.contains(sku)) {
            ZLog.warning("Billing", sku + ": attempt to consume non-consumable purchase");
        }
        queryOwnedPurchase(sku, purchase -> consumeOrFail(sku, purchase),
                err -> reportConsumeFailure(sku, err));
    }

    private void reportConsumeFailure(@NonNull String sku, @NonNull String error) {
        failConsume(sku, error);
    }

    private void consumeOrFail(@NonNull String sku, Purchase purchase) {
        // The query succeeded but no purchase lists this SKU.
        if (purchase == null) {
            String error = "consume: " + sku + ": purchase not found";
            ZLog.error("Billing", error);
            failConsume(sku, error);
        } else {
            consume(purchase);
        }
    }

    // The retry repeats the lookup through consume(sku) instead of reusing a Purchase.
    private void failConsume(@NonNull String sku, @NonNull String error) {
        threadManager.runOnGameThread(() -> notifyConsumeFailed(sku, error));
        scheduleRetry(() -> retryConsume(sku));
    }

    private void notifyConsumeFailed(String sku, String error) {
        onConsumeFailed(sku, error);
    }

    private void retryConsume(String sku) {
        consume(sku);
    }

    // Starts a product-details round. It replaces the consumable set, clears the cache, and
    // queries "inapp" with consumables and non-consumables together, and "subs" if any are given
    // and supported. For example, consumables {a}, non-consumables {b} and no subs give one
    // "inapp" key and one query for [a, b].
    public synchronized void requestProductsData(
            @NonNull String[] inAppConsumable,
            @NonNull String[] inAppNonConsumable,
            @NonNull String[] subs) {
        ZLog.info("Billing", builder()
                .append("requestProductsData:")
                .append("\n\tinapp: ")
                .append(inAppConsumable.length + inAppNonConsumable.length)
                .append("\n\tsubs: ")
                .append(subs.length)
                .toString());
        if (!skuResponses.isEmpty()) {
            ZLog.warning("Billing", "requestProductsData: already in progress");
            return;
        }
        // The previous closure may still be posted as a retry or refresh; removing it stops the
        // old arrays being requested alongside the new ones.
        if (requestProductsRetry != null) {
            MAIN_HANDLER.removeCallbacks(requestProductsRetry);
        }
        requestProductsRetry = () -> retryRequestProducts(inAppConsumable, inAppNonConsumable, subs);
        consumableSkus.clear();
        consumableSkus.addAll(Arrays.asList(inAppConsumable));
        skuDetailsCache.clear();
        if (inAppConsumable.length > 0
                || inAppNonConsumable.length > 0) {
            skuResponses.put("inapp", null);
        }
        boolean subsSupported = isSubscriptionsSupported();
        if (subs.length > 0
                && subsSupported) {
            skuResponses.put("subs", null);
        }
        // Reached when all arrays are empty, or when only subs were asked for and they are
        // unsupported. Success is reported at once, and no four-hour refresh is posted.
        if (skuResponses.isEmpty()) {
            ZLog.info("Billing", "No products requested.");
            threadManager.runOnGameThread(this::onRequestProductsSucceeded);
            return;
        }
        // Keys are cleared so later calls are not refused as "in progress", and the same request
        // is retried with backoff.
        if (!ensureConnected()) {
            skuResponses.clear();
            threadManager.runOnGameThread(this::notifyProductsConnectionFailed);
            scheduleRetry(requestProductsRetry);
            return;
        }
        if (inAppConsumable.length > 0
                || inAppNonConsumable.length > 0) {
            List<String> list = new ArrayList<>();
            list.addAll(Arrays.asList(inAppConsumable));
            list.addAll(Arrays.asList(inAppNonConsumable));
            try {
                SkuDetailsParams.Builder params = SkuDetailsParams.c();
                params.setSkusList(list).setType("inapp");
                billingClient.querySkuDetailsAsync(params.a(),
                        (result, skuDetailsList) -> onInAppSkuDetailsResult(result, skuDetailsList));
            } catch (Exception e) {
                e.printStackTrace();
                ZLog.error("Billing", "Failed to querySkuDetailsAsync(inapp).");
                // Synthetic code-6 result so the round completes and the retry below is scheduled.
                handleSkuDetailsResponse("inapp", createErrorResult("Failed to querySkuDetailsAsync(inapp)."), null);
            }
        }
        if (subs.length > 0) {
            if (subsSupported) {
                try {
                    SkuDetailsParams.Builder params = SkuDetailsParams.c();
                    params.setSkusList(Arrays.asList(subs)).setType("subs");
                    billingClient.querySkuDetailsAsync(params.a(),
                            (result, skuDetailsList) -> onSubsSkuDetailsResult(result, skuDetailsList));
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLog.error("Billing", "Failed to querySkuDetailsAsync(subs).");
                    handleSkuDetailsResponse("subs", createErrorResult("Failed to querySkuDetailsAsync(subs)."), null);
                }
            } else {
                // Only logged: no "subs" key was added, so the round completes on the "inapp"
                // reply alone.
                ZLog.warning("Billing", "subscriptions not supported:"
                        + describeResponse(billingClient.isFeatureSupported("subscriptions")));
            }
        }
    }

    // Posted closure target; it runs the whole request again with the captured arrays.
    private void retryRequestProducts(
            String[] inAppConsumable,
            String[] inAppNonConsumable,
            String[] subs) {
        requestProductsData(inAppConsumable, inAppNonConsumable, subs);
    }

    private void notifyProductsConnectionFailed() {
        onRequestProductsFailed(CONNECTION_FAILED_MESSAGE);
    }

    private void onInAppSkuDetailsResult(
            @NonNull BillingResult billingResult,
            @NonNull List<SkuDetails> skuDetailsList) {
        handleSkuDetailsResponse("inapp", billingResult, skuDetailsList);
    }

    private void onSubsSkuDetailsResult(
            @NonNull BillingResult billingResult,
            @NonNull List<SkuDetails> skuDetailsList) {
        handleSkuDetailsResponse("subs", billingResult, skuDetailsList);
    }

    // Caches each returned detail and hands it to native code. Unlike the other callbacks,
    // onSkuDetailsReceived is called directly here, not posted to the game thread.
    private synchronized void handleSkuDetailsResponse(
            @NonNull String skuType,
            @NonNull BillingResult billingResult,
            @Nullable List<SkuDetails> skuDetailsList) {
        boolean success = billingResult.b() == 0
                && skuDetailsList != null;
        logResult(success, builder()
                .append("onSkuDetailsResponse: ")
                .append(skuType)
                .append(describeResponse(billingResult))
                .append("\n\t")
                .append(skuType)
                .append(": ")
                .append(skuDetailsList != null ? skuDetailsList.size() : null)
                .toString());
        if (success) {
            for (SkuDetails skuDetails : skuDetailsList) {
                ZLog.info("Billing", skuDetails.toString());
                skuDetailsCache.put(skuDetails.getSku(), skuDetails);
                onSkuDetailsReceived(skuDetails);
            }
        }
        // Recorded even on failure so checkSkuDetailsComplete can finish the round.
        skuResponses.put(skuType, billingResult);
        checkSkuDetailsComplete();
    }

    // Waits for every type, then either fails the round with backoff or reports success. After
    // success the backoff resets and the same request is posted again after four hours; because
    // that request clears the cache at its start, details briefly go missing during each refresh.
    private synchronized void checkSkuDetailsComplete() {
        if (skuResponses.containsValue(null)) {
            return;
        }
        for (BillingResult r : skuResponses.values()) {
            if (r.b() != 0) {
                skuResponses.clear();
                threadManager.runOnGameThread(() -> notifyRequestProductsFailed(r));
                scheduleRetry(requestProductsRetry);
                return;
            }
        }
        skuResponses.clear();
        threadManager.runOnGameThread(this::onRequestProductsSucceeded);
        resetRetryDelay();
        if (requestProductsRetry != null) {
            MAIN_HANDLER.removeCallbacks(requestProductsRetry);
            MAIN_HANDLER.postDelayed(requestProductsRetry, PRODUCTS_REFRESH_DELAY_MS);
        }
    }

    private void notifyRequestProductsFailed(@NonNull BillingResult billingResult) {
        onRequestProductsFailed(describeError(billingResult));
    }

    /**
     * Restores (and acknowledges non-consumables)
     */
    public synchronized void restorePurchases() {
        // Queries purchase history per supported type. The records are only counted in the log;
        // once all types answer with 0, checkRestoreComplete calls queryPurchases, which delivers
        // the owned purchases.
        ZLog.info("Billing", "restorePurchases:");
        if (!restoreResponses.isEmpty()) {
            ZLog.warning("Billing", "restorePurchases: is in progress");
            return;
        }
        // As in queryPurchases, no retry here; a successful connection calls restorePurchases
        // again from onBillingSetupFinished.
        if (!ensureConnected()) {
            threadManager.runOnGameThread(this::notifyRestoreConnectionFailed);
            return;
        }
        // Keys are added before the queries are sent, for the same early-completion reason as in
        // queryPurchases.
        restoreResponses.put("inapp", null);
        boolean subscriptionsSupported = isSubscriptionsSupported();
        if (subscriptionsSupported) {
            restoreResponses.put("subs", null);
        }
        try {
            billingClient.queryPurchaseHistoryAsync("inapp",
                    (result, list) -> onInAppRestoreResult(result, list));
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error("Billing", "Failed to queryPurchaseHistoryAsync(inapp).");
            handleRestoreResponse("inapp", createErrorResult("Failed to queryPurchaseHistoryAsync(inapp)."), null);
        }
        if (subscriptionsSupported) {
            try {
                billingClient.queryPurchaseHistoryAsync("subs",
                        (result, list) -> onSubsRestoreResult(result, list));
            } catch (Exception e) {
                e.printStackTrace();
                ZLog.error("Billing", "Failed to queryPurchaseHistoryAsync(subs).");
                handleRestoreResponse("subs", createErrorResult("Failed to queryPurchaseHistoryAsync(subs)."), null);
            }
        }
    }

    private void notifyRestoreConnectionFailed() {
        onRestorePurchasesFailed(CONNECTION_FAILED_MESSAGE);
    }

    private void onInAppRestoreResult(@NonNull BillingResult billingResult,
                                      @NonNull List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        handleRestoreResponse("inapp", billingResult, purchaseHistoryRecordList);
    }

    private void onSubsRestoreResult(@NonNull BillingResult billingResult,
                                     @NonNull List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        handleRestoreResponse("subs", billingResult, purchaseHistoryRecordList);
    }

    // Logs the reply and records its result; the history records themselves are not processed.
    private synchronized void handleRestoreResponse(
            @NonNull String skuType,
            @NonNull BillingResult billingResult,
            @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        logResult(billingResult.b() == 0 && purchaseHistoryRecordList != null,
                builder()
                        .append("onRestorePurchasesResponse: ")
                        .append(skuType)
                        .append(describeResponse(billingResult))
                        .append("\n\t")
                        .append(skuType)
                        .append(": ")
                        .append(purchaseHistoryRecordList != null ? purchaseHistoryRecordList.size() : null)
                        .toString());
        restoreResponses.put(skuType, billingResult);
        checkRestoreComplete();
    }

    // Any non-zero reply clears the round, reports a restore failure and retries the whole history
    // restore. If all replies are 0, queryPurchases runs next, and its in-progress guard skips it
    // if a query round is already open.
    private synchronized void checkRestoreComplete() {
        if (restoreResponses.containsValue(null)) {
            return;
        }
        for (BillingResult r : restoreResponses.values()) {
            if (r.b() != 0) {
                restoreResponses.clear();
                threadManager.runOnGameThread(() -> notifyRestoreHistoryFailed(r));
                scheduleRetry(retryRestoreTask);
                return;
            }
        }
        restoreResponses.clear();
        queryPurchases();
    }

    private void notifyRestoreHistoryFailed(@NonNull BillingResult billingResult) {
        onRestorePurchasesFailed(describeError(billingResult));
    }

    // The entry removed is purchase.i(), the value consume put into consumingTokens, so the
    // in-flight mark is freed whatever token the library sends back. A mismatch only logs a
    // warning.
    private synchronized void handleConsumeResponse(
            @NonNull Purchase purchase,
            @NonNull BillingResult billingResult,
            @NonNull String token) {
        boolean success = billingResult.b() == 0;
        logResult(success, builder()
                .append("onConsumeResponse:")
                .append(describeResponse(billingResult))
                .append("\n\ttoken: ")
                .append(purchase.i())
                .append("\n\tskus: ")
                .append(purchase.l().toString())
                .toString());
        if (!purchase.i().equals(token)) {
            ZLog.writeWarningPlain("Inconsistent consume purchase token:\n\trequested:"
                    + purchase.i() + "\n\tresponded:" + token);
        }
        consumingTokens.remove(purchase.i());
        if (success) {
            finishConsume(purchase);
        } else {
            handleConsumeFailure(purchase, describeError(billingResult));
        }
    }

    // The retry reuses this Purchase object instead of querying again.
    private void handleConsumeFailure(@NonNull Purchase purchase, @NonNull String error) {
        threadManager.runOnGameThread(() -> notifyConsumeFailures(purchase, error));
        scheduleRetry(() -> retryConsumePurchase(purchase));
    }

    // One callback per l() entry, repeated j() times; for example two entries with j() of 3 give
    // six onConsumeFailed calls.
    private void notifyConsumeFailures(Purchase purchase, String error) {
        for (String sku : purchase.l()) {
            for (int i = 0; i < purchase.j(); ++i) {
                onConsumeFailed(sku, error);
            }
        }
    }

    private void retryConsumePurchase(Purchase purchase) {
        consume(purchase);
    }

    // Success also resets the shared backoff.
    private void finishConsume(@NonNull Purchase purchase) {
        threadManager.runOnGameThread(() -> notifyConsumeSucceeded(purchase));
        resetRetryDelay();
    }

    private void notifyConsumeSucceeded(Purchase purchase) {
        for (String sku : purchase.l()) {
            for (int i = 0; i < purchase.j(); ++i) {
                onConsumeSucceeded(sku);
            }
        }
    }

    // The in-flight mark is removed before branching, so a scheduled retry is not dropped as a
    // duplicate.
    private synchronized void handleAcknowledgeResponse(
            @NonNull Purchase purchase,
            @NonNull BillingResult billingResult) {
        boolean success = billingResult.b() == 0;
        logResult(success, builder()
                .append("onAcknowledgePurchaseResponse:")
                .append(describeResponse(billingResult))
                .append("\n\ttoken: ")
                .append(purchase.i())
                .append("\n\tskus: ")
                .append(purchase.l().toString())
                .toString());
        acknowledgingTokens.remove(purchase.i());
        if (success) {
            finishAcknowledge(purchase);
        } else {
            failAcknowledgePurchase(purchase, describeError(billingResult));
        }
    }

    // Reports acknowledge failures and purchase failures for every entry, then retries with the
    // same Purchase.
    private void failAcknowledgePurchase(@NonNull Purchase purchase, @NonNull String error) {
        threadManager.runOnGameThread(() -> notifyAcknowledgeFailures(purchase, error));
        failPurchase(purchase, error);
        scheduleRetry(() -> retryAcknowledgePurchase(purchase));
    }

    private void notifyAcknowledgeFailures(Purchase purchase, String error) {
        for (String sku : purchase.l()) {
            for (int i = 0; i < purchase.j(); ++i) {
                onAcknowledgeFailed(sku, error);
            }
        }
    }

    private void notifyAcknowledgeFailed(String sku, String error) {
        onAcknowledgeFailed(sku, error);
    }

    private void retryAcknowledgePurchase(Purchase purchase) {
        acknowledgePurchase(purchase);
    }

    // After reporting acknowledge success, the purchase is fetched again by its first l() entry,
    // and the new copy goes through handleNewPurchase. For a non-consumable, that reports success
    // only when m() holds and otherwise acknowledges again.
    private void finishAcknowledge(@NonNull Purchase purchase) {
        threadManager.runOnGameThread(() -> notifyAcknowledgeSucceeded(purchase));
        queryOwnedPurchase(purchase.l().iterator().next(),
                r -> handleAcknowledgedPurchase(purchase, r),
                m -> deferPurchaseFailure(purchase, m));
        resetRetryDelay();
    }

    private void deferPurchaseFailure(Purchase purchase, String error) {
        failPurchase(purchase, error);
    }

    // A null copy means the query succeeded but no longer lists the purchase.
    private void handleAcknowledgedPurchase(Purchase purchase, Purchase r) {
        if (r == null) {
            String error = "purchase not found: " + purchase.l().toString();
            ZLog.error("Billing", error);
            failPurchase(purchase, error);
        } else {
            handleNewPurchase(r);
        }
    }

    private void notifyAcknowledgeSucceeded(Purchase purchase) {
        for (String sku : purchase.l()) {
            for (int i = 0; i < purchase.j(); ++i) {
                onAcknowledgeSucceeded(sku);
            }
        }
    }

    // Feature check for subscriptions; any code other than 0 counts as unsupported. It reads
    // billingClient directly, with no connection check.
    private boolean isSubscriptionsSupported() {
        return billingClient.isFeatureSupported("subscriptions")
                .b() == 0;
    }

    // Consumables are reported as restored at once, and consuming them is left to the caller
    // through consume. Non-consumables are reported only when m() holds; otherwise they are
    // acknowledged first, and that chain ends in handleNewPurchase, so they are reported through
    // onPurchaseSucceeded, not onPurchaseRestored.
    private void handleRestoredPurchase(@NonNull Purchase purchase) {
        if (containsConsumable(purchase)) {
            threadManager.runOnGameThread(() -> notifyPurchaseRestored(purchase));
        } else if (purchase.m()) {
            threadManager.runOnGameThread(() -> notifyPurchaseRestored(purchase));
        } else {
            acknowledgePurchase(purchase);
        }
        resetRetryDelay();
    }

    // The payload is built once and sent for each l() entry, repeated j() times, with c() as the
    // orderId argument.
    private void notifyPurchaseRestored(Purchase purchase) {
        String encodedData = encodePurchaseData(purchase);
        for (String sku : purchase.l()) {
            for (int i = 0; i < purchase.j(); ++i) {
                onPurchaseRestored(sku, purchase.c(), encodedData);
            }
        }
    }

    // Same routing as handleRestoredPurchase, but it reports through onPurchaseSucceeded.
    private void handleNewPurchase(@NonNull Purchase purchase) {
        if (containsConsumable(purchase)) {
            threadManager.runOnGameThread(() -> notifyPurchaseSucceeded(purchase));
        } else if (purchase.m()) {
            threadManager.runOnGameThread(() -> notifyPurchaseSucceeded(purchase));
        } else {
            acknowledgePurchase(purchase);
        }
        resetRetryDelay();
    }

    private void notifyPurchaseSucceeded(Purchase purchase) {
        String encodedData = encodePurchaseData(purchase);
        for (String sku : purchase.l()) {
            for (int i = 0; i < purchase.j(); ++i) {
                onPurchaseSucceeded(sku, purchase.c(), encodedData);
            }
        }
    }

    // Builds the signedData string: k() under "signature" and a Base64 form of d() under
    // "purchase-info"; these are the two values isSignatureValid checks. NO_WRAP keeps the
    // encoding on one line inside the quotes.
    @NonNull
    private String encodePurchaseData(@NonNull Purchase purchase) {
        String purchaseData;
        try {
            purchaseData = Base64.encodeToString(purchase.d()
                            .getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            // If encoding throws, an encoding of zero bytes is used so a payload is still
            // returned.
            purchaseData = Base64.encodeToString(new byte[]{},
                    Base64.NO_WRAP);
        }
        return builder()
                .append("{\"signature\" : \"")
                .append(purchase.k())
                .append("\", \"purchase-info\" : \"")
                .append(purchaseData)
                .append("\"}")
                .toString();
    }

    // Posts one onPurchaseFailed per l() entry, repeated j() times.
    private void failPurchase(@NonNull Purchase purchase, @NonNull String error) {
        threadManager.runOnGameThread(() -> dispatchPurchaseError(purchase, error));
    }

    private void dispatchPurchaseError(Purchase purchase, String error) {
        for (String sku : purchase.l()) {
            for (int i = 0; i < purchase.j(); ++i) {
                onPurchaseFailed(sku, error);
            }
        }
    }

    // One failure per listed SKU, with no repeat count, since only names are known here.
    private void dispatchPurchasesFailed(@NonNull List<String> skus, @NonNull String error) {
        threadManager.runOnGameThread(() -> notifyPurchasesFailed(skus, error));
    }

    private void notifyPurchasesFailed(List<String> skus, String error) {
        for (String sku : skus) {
            onPurchaseFailed(sku, error);
        }
    }

    // Posts one cancel per listed SKU.
    private void notifyPurchaseCancelled(@NonNull List<String> skus) {
        threadManager.runOnGameThread(() -> dispatchPurchaseCanceled(skus));
    }

    private void dispatchPurchaseCanceled(List<String> skus) {
        for (String sku : skus) {
            onPurchaseCanceled(sku);
        }
    }

    // Delegates to SignatureVerifier with the same two values that encodePurchaseData sends to
    // native code.
    private boolean isSignatureValid(@NonNull Purchase purchase) {
        return SignatureVerifier.verify(purchase.d(),
                purchase.k());
    }

    // Single-SKU failure, posted to the game thread.
    private void notifyPurchaseFailure(@NonNull String sku, @NonNull String error) {
        threadManager.runOnGameThread(() -> notifyPurchaseFailed(sku, error));
    }

    private void notifyPurchaseFailed(String sku, String error) {
        onPurchaseFailed(sku, error);
    }

    // Sorts each purchase by state. "Pending" purchases are taken off pending and reported as
    // canceled, because the flow ended without a completed purchase. Other states apart from the
    // "purchased" one are skipped. Purchased ones leave pending, must pass the signature check,
    // and are then routed as restored or new.
    private synchronized void processPurchases(@NonNull List<Purchase> purchases, boolean restore) {
        for (Purchase purchase : purchases) {
            ZLog.info("Billing", purchase.toString());
            if (purchase.g() == 2) {
                ZLog.info("Billing", "processPurchases: pending " + purchase.l().toString());
                List<String> skus = new ArrayList<>();
                for (String sku : purchase.l()) {
                    // The inner loop runs j() times, but the SKU is removed on the first pass, so
                    // each SKU is reported canceled at most once.
                    for (int i = 0; i < purchase.j(); ++i) {
                        if (pendingPurchaseSkus.contains(sku)) {
                            pendingPurchaseSkus.remove(sku);
                            skus.add(sku);
                        }
                    }
                }
                notifyPurchaseCancelled(skus);
                continue;
            }
            if (purchase.g() != 1) {
                ZLog.info("Billing", "processPurchases: not purchased " + purchase.l().toString());
                continue;
            }
            // Cleared before the signature check, so a purchase with a bad signature still frees
            // its SKU for another attempt.
            pendingPurchaseSkus.removeAll(purchase.l());
            if (!isSignatureValid(purchase)) {
                ZLog.error("Billing", "processPurchases: invalid signature " + purchase.l().toString());
                failPurchase(purchase, "invalid signature");
                continue;
            }
            if (restore) {
                handleRestoredPurchase(purchase);
            } else {
                handleNewPurchase(purchase);
            }
        }
    }

    // Refuses a SKU already in flight and any SKU without cached details. Pending and
    // purchaseFlowStarted are set before the UI post, so a second call before the flow starts is
    // refused.
    private synchronized void launchPurchaseFlow(@NonNull String sku) {
        if (pendingPurchaseSkus.contains(sku)) {
            ZLog.warning("Billing", sku + ": already purchasing");
            return;
        }
        SkuDetails skuDetails = skuDetailsCache.get(sku);
        if (skuDetails == null) {
            String error = sku + ": not available";
            ZLog.error("Billing", error);
            notifyPurchaseFailure(sku, error);
            return;
        }
        if (!ensureConnected()) {
            notifyPurchaseFailure(sku, CONNECTION_FAILED_MESSAGE);
            return;
        }
        pendingPurchaseSkus.add(sku);
        purchaseFlowStarted = true;
        threadManager.runOnUIThread(() -> startBillingFlow(skuDetails, sku));
    }

    // Runs on the UI thread with the current activity. A result of 0 leaves the outcome to
    // onPurchasesUpdated; any other result, or an exception turned into code 6, frees the SKU and
    // reports failure.
    private void startBillingFlow(SkuDetails skuDetails, String sku) {
        Activity activity = AppContextHolder.getInstance().getActivity();
        BillingFlowParams params = BillingFlowParams.a()
                .setSkuDetails(skuDetails)
                .a();
        BillingResult result;
        try {
            result = billingClient.launchBillingFlow(activity, params);
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error("Billing", "Failed to launchBillingFlow().");
            result = createErrorResult("Failed to launchBillingFlow().");
        }
        if (result.b() != 0) {
            ZLog.error("Billing", builder()
                    .append("purchase failed:")
                    .append("\n\tsku:").append(sku)
                    .append(describeResponse(result))
                    .toString());
            pendingPurchaseSkus.remove(sku);
            notifyPurchaseFailure(sku, describeError(result));
        }
    }

    // The query type comes from the cached details. Missing details, no connection or a throwing
    // query call report through errorCallback on the caller's thread; otherwise the library's
    // reply goes to handleQueryPurchasesResult.
    private void queryOwnedPurchase(
            @NonNull String sku,
            @NonNull PurchaseCallback callback,
            @NonNull ErrorCallback errorCallback) {
        SkuDetails skuDetails = skuDetailsCache.get(sku);
        final String type;
        if (skuDetails == null) {
            String error = sku + ": not available";
            ZLog.error("Billing", error);
            errorCallback.accept(error);
            return;
        }
        type = skuDetails.getType();
        if (!ensureConnected()) {
            errorCallback.accept(CONNECTION_FAILED_MESSAGE);
            return;
        }
        try {
            billingClient.queryPurchasesAsync(type, (result, purchases) -> {
                handleQueryPurchasesResult(sku, skuDetails, errorCallback, callback, result, purchases);
            });
        } catch (Exception e) {
            e.printStackTrace();
            String error = "Failed to queryPurchasesAsync(" + sku + ").";
            ZLog.error("Billing", error);
            errorCallback.accept(error);
        }
    }

    // Static, so it touches no instance state. It returns the first purchase whose l() contains
    // the SKU, or null when the query succeeded with no match; only a non-zero code goes to the
    // error callback.
    private static void handleQueryPurchasesResult(
            String sku,
            @NonNull SkuDetails skuDetails,
            @NonNull ErrorCallback errCallback,
            @NonNull PurchaseCallback callback,
            @NonNull BillingResult billingResult,
            @NonNull List<Purchase> list) {
        boolean success = billingResult.b() == 0;
        logResult(success,
                builder()
                        .append("onQueryPurchasesResponse: ")
                        .append(sku)
                        .append(describeResponse(billingResult))
                        .append("\n\t")
                        .append(skuDetails.getType())
                        .append(": ")
                        .append(list.size())
                        .toString());
        if (!success) {
            errCallback.accept(describeError(billingResult));
            return;
        }
        for (Purchase purchase : list) {
            if (purchase.l().contains(sku)) {
                callback.accept(purchase);
                return;
            }
        }
        callback.accept(null);
    }

    // Native methods implemented through JNI. Callers post them to the game thread, except
    // onSkuDetailsReceived and init's early onSetupFinished.
    private native void onSetupFinished(boolean success);

    private native void onSkuDetailsReceived(@NonNull SkuDetails skuDetails);

    private native void onRequestProductsFailed(@NonNull String error);

    private native void onRequestProductsSucceeded();

    private native void onRestorePurchasesFailed(@NonNull String error);

    private native void onRestorePurchasesSucceeded();

    // signedData is the string built by encodePurchaseData.
    private native void onPurchaseRestored(@NonNull String sku,
                                           @Nullable String orderId,
                                           @NonNull String signedData);

    private native void onPurchaseSucceeded(@NonNull String sku,
                                            @Nullable String orderId,
                                            @NonNull String signedData);

    private native void onPurchaseFailed(@NonNull String sku, @NonNull String error);

    private native void onPurchaseCanceled(@NonNull String sku);

    private native void onAcknowledgeFailed(@NonNull String sku, @NonNull String error);

    private native void onAcknowledgeSucceeded(@NonNull String sku);

    private native void onConsumeFailed(@NonNull String sku, @NonNull String error);

    private native void onConsumeSucceeded(@NonNull String sku);

    // A null argument means the query worked but found no matching purchase; errors go to
    // ErrorCallback instead.
    private interface PurchaseCallback {
        void accept(@Nullable Purchase r);
    }

    // True when some entry is consumable and no non-consumable comes after a consumable one. For
    // example, [consumable, non-consumable] logs the mixture error and returns false.
    private boolean containsConsumable(@NonNull Purchase purchase) {
        boolean consumable = false;
        for (String sku : purchase.l()) {
            if (consumableSkus.contains(sku)) {
                consumable = true;
            } else if (consumable) {
                ZLog.error("Billing", "Purchase cannot contain a mixture of consumable"
                        + "and non-consumable items: " + purchase.l().toString());
                return false;
            }
        }
        return consumable;
    }

    // Checks run in order: the state must be 1, the "purchased" one; if m() already holds it
    // finishes at once; a request already in flight for the same i() is dropped; without a
    // connection it fails and retries. Only then is i() marked and the request sent.
    private synchronized void acknowledgePurchase(@NonNull Purchase purchase) {
        ZLog.info("Billing", "acknowledge: " + purchase.l().toString());
        if (purchase.g() != 1) {
            String error = purchase.l().toString() + ": purchase not confirmed";
            ZLog.error("Billing", error);
            failAcknowledgePurchase(purchase, error);
        } else if (purchase.m()) {
            ZLog.warning("Billing", "already acknowledged: " + purchase.i());
            finishAcknowledge(purchase);
        } else if (acknowledgingTokens.contains(purchase.i())) {
            ZLog.warning("Billing", "already acknowledging: " + purchase.i());
        } else if (!ensureConnected()) {
            failAcknowledgePurchase(purchase, CONNECTION_FAILED_MESSAGE);
        } else {
            acknowledgingTokens.add(purchase.i());
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.b()
                    .setPurchaseToken(purchase.i())
                    .a();
            try {
                billingClient.acknowledgePurchase(params,
                        result -> handleAcknowledgeResponse(purchase, result));
            } catch (Exception e) {
                e.printStackTrace();
                ZLog.error("Billing", "Failed to acknowledgePurchase().");
                // The synthetic result goes through the response handler, so the in-flight mark is
                // cleared and a retry is scheduled.
                handleAcknowledgeResponse(purchase, createErrorResult("Failed to acknowledgePurchase()."));
            }
        }
    }

    // Null means the lookup found no purchase for the SKU; the error takes the same path as a
    // lookup failure.
    private void acknowledgeOrFail(String sku, Purchase purchase) {
        if (purchase == null) {
            String error = "acknowledge: " + sku + ": purchase not found";
            ZLog.error("Billing", error);
            onAcknowledgeError(sku, error);
        } else {
            acknowledgePurchase(purchase);
        }
    }

    // Public overload for a Purchase already in hand. A state other than 1 fails with a retry on
    // the same object, and a duplicate i() is ignored while its request is in flight.
    public synchronized void consume(@NonNull Purchase purchase) {
        ZLog.info("Billing", "consume: " + purchase.l().toString());
        if (purchase.g() != 1) {
            String error = purchase.l().toString() + ": purchase not confirmed";
            ZLog.error("Billing", error);
            handleConsumeFailure(purchase, error);
            return;
        }
        if (consumingTokens.contains(purchase.i())) {
            ZLog.warning("Billing", "already consuming: " + purchase.i());
            return;
        }
        if (!ensureConnected()) {
            handleConsumeFailure(purchase, CONNECTION_FAILED_MESSAGE);
            return;
        }
        consumingTokens.add(purchase.i());
        ConsumeParams params = ConsumeParams.b()
                .setPurchaseToken(purchase.i())
                .a();
        try {
            billingClient.consumeAsync(params,
                    (result, token) -> handleConsumeResponse(purchase, result, token));
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error("Billing", "Failed to consumeAsync().");
            // Passes the purchase's own i() as the token, so the handler logs no mismatch.
            handleConsumeResponse(purchase, createErrorResult("Failed to consumeAsync()."), purchase.i());
        }
    }

    // Returns true only when the client can be used now: f() holds, or the state is 2 (labelled
    // CONNECTED). It returns false while connecting or just after starting a connection, so
    // callers treat false as failure and rely on onBillingSetupFinished to continue.
    private synchronized boolean ensureConnected() {
        ZLog.info("Billing", "checkConnection:" + describeConnectionState(billingClient));
        if (finalised) {
            ZLog.error("Billing", "Billing client was finalised.");
            return false;
        }
        if (threadManager == null) {
            ZLog.error("Billing", "Thread manager is absent.");
            return false;
        }
        // A missing, closed or disconnected client is rebuilt.
        if (billingClient == null
                || billingClient.d() == 3
                || billingClient.d() == 0) {
            Context context = AppContextHolder.getInstance().getContext();
            if (context == null) {
                ZLog.error("Billing", "Context is absent.");
                return false;
            }
            try {
                // Create a new billing client.
                billingClient = BillingClient.newBuilder(context)
                        .c()
                        .setListener(this)
                        .a();
            } catch (Exception e) {
                e.printStackTrace();
                ZLog.error("Billing", "Failed to BillingClient.build().");
                // Routed through the setup handler so native code hears false and a reconnect is
                // scheduled.
                onBillingSetupFinished(createErrorResult("Failed to BillingClient.build()."));
                return false;
            }
        }
        if (billingClient.f()) {
            ZLog.info("Billing", "Billing client is ready.");
            return true;
        }
        if (billingClient.d() == 2) {
            ZLog.warning("Billing", "Billing client connected but not ready.");
            return true;
        }
        if (billingClient.d() == 1) {
            ZLog.info("Billing", "Billing client already connecting.");
            return false;
        }
        ZLog.info("Billing", "Connecting.");

        try {
            // The result arrives at onBillingSetupFinished; this call still returns false below.
            billingClient.startConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error("Billing", "Failed to startConnection().");
            // Same recovery as a build failure: native code is told false and a reconnect is
            // scheduled.
            onBillingSetupFinished(createErrorResult("Failed to startConnection()."));
        }
        return false;
    }

    // Code 6, labelled ERROR by describeResponse, lets exceptions thrown locally follow the same
    // failure paths as library results.
    private BillingResult createErrorResult(@NonNull String message) {
        return BillingResult.c()
                .setResponseCode(6)
                .setDebugMessage(message)
                .a();
    }

    // One delay is shared by every operation, so failures in any of them lengthen the next wait
    // for all. For example, three failures in a row post after 1, 2 and 4 seconds, and the delay
    // is then 8 seconds.
    private synchronized void scheduleRetry(@NonNull Runnable task) {
        if (finalised) {
            return;
        }
        ZLog.info("Billing", "Will retry in " + (retryDelayMs / ONE_SECOND_MS) + " seconds.");
        // Removing the task first means a repeated failure of the same Runnable keeps only the
        // newest post.
        MAIN_HANDLER.removeCallbacks(task);
        MAIN_HANDLER.postDelayed(task, retryDelayMs);
        retryDelayMs = Math.min(retryDelayMs * 2, MAX_RETRY_DELAY_MS);
    }

    private synchronized void resetRetryDelay() {
        // Called after successful steps and before user-started actions.
        retryDelayMs = ONE_SECOND_MS;
    }

    private interface ErrorCallback {
        void accept(@NonNull String error);
    }

    private static StringBuilder builder() {
        return new StringBuilder();
    }

    // For example, code 12 gives "Error", then "response code: [12] NETWORK_ERROR" on a new
    // tab-indented line, and a message line when a() is not empty.
    @NonNull
    private static String describeError(@NonNull BillingResult billingResult) {
        return "Error" + describeResponse(billingResult);
    }

    @NonNull
    private static String describeResponse(@NonNull BillingResult billingResult) {
        // Starts with the numeric code in brackets and then adds the matching label, so unlisted
        // codes still show their number next to "UNKNOWN".
        String message = builder()
                .append("\n\tresponse code: ")
                .append("[").append(billingResult.b()).append("] ")
                .toString();
        switch (billingResult.b()) {
            case 0:
                message += "OK";
                break;
            case 7:
                message += "ITEM_ALREADY_OWNED";
                break;
            case 2:
                message += "SERVICE_UNAVAILABLE";
                break;
            case 3:
                message += "BILLING_UNAVAILABLE";
                break;
            case 4:
                message += "ITEM_UNAVAILABLE";
                break;
            case 1:
                message += "USER_CANCELED";
                break;
            case 6:
                message += "ERROR";
                break;
            case 5:
                message += "DEVELOPER_ERROR";
                break;
            case 8:
                message += "ITEM_NOT_OWNED";
                break;
            case 12:
                message += "NETWORK_ERROR";
                break;
            case -2:
                message += "FEATURE_NOT_SUPPORTED";
                break;
            case -1:
                message += "SERVICE_DISCONNECTED";
                break;
            case -3:
                message += "SERVICE_TIMEOUT";
                break;
            default:
                message += "UNKNOWN";
                break;
        }
        // The message line is added only when a() has text.
        if (!billingResult.a().isEmpty()) {
            message += "\n\tmessage: " + billingResult.a();
        }
        return message;
    }

    @NonNull
    private static String describeConnectionState(@Nullable BillingClient client) {
        // A null client gives "connection state:null", since StringBuilder appends a null Object
        // as "null".
        if (client == null) {
            return builder()
                    .append("\n\tconnection state:")
                    .append((Object) null)
                    .toString();
        }
        String state = builder()
                .append("\n\tconnection state: ")
                .append("[").append(client.d()).append("] ")
                .toString();
        // The numeric state is kept in brackets, with its label, or "UNKNOWN" for values not
        // listed.
        switch (client.d()) {
            case 0:
                state += "DISCONNECTED";
                break;
            case 1:
                state += "CONNECTING";
                break;
            case 2:
                state += "CONNECTED";
                break;
            case 3:
                state += "CLOSED";
                break;
            default:
                state += "UNKNOWN";
                break;
        }
        return state;
    }
}

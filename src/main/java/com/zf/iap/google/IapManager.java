/*
 * Wraps an in-app billing helper and reports outcomes to native code through the long handle given
 * at construction. Most public entry points post product queries, purchases, consumes and restores
 * to the UI thread. The helper listeners then forward results to native callbacks through
 * ServiceLocator's worker thread. The cached Inventory is filled by queries and purchases, trimmed
 * by consumes and shared across those threads through synchronized methods. Setup starts in the
 * constructor, and whichever of cleanup or the activity-destroy event runs first zeroes the handle
 * and disposes the helper.
 */
package com.zf.iap.google;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.zf.ServiceLocator;
import com.zf.events.activity.ActivityDestroyEvent;
import com.zf.events.activity.ActivityResultEvent;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

public class IapManager {
    private static final String LOG_TAG = "IapManager";
    // Request code for the purchase flow
    private static final int REQUEST_CODE = 14242;
    /**
     * Written by the setup listener; until setup reports success, onActivityResult ignores every
     * result.
     */
    private boolean billingAvailable = false;
    /**
     * Set only by setInventory after a successful query, letting restorePurchases answer from the
     * cache instead of querying again; addPurchase can create an inventory without setting it.
     */
    private boolean inventoryLoaded = false;
    private Inventory inventory;
    /**
     * Passed back with every native callback; cleanup and onActivityDestroy set it to 0 and treat
     * 0 as already released.
     */
    private long nativeHandle;
    // The helper object
    private BillingHelper billingHelper;

    /**
     * Setup completes asynchronously: billingAvailable is assigned first, then onSetupFinished
     * carries the same flag to native code on the worker thread.
     */
    public IapManager(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        ServiceLocator.instance().getEventBus().a(this);
        // Create the helper, passing it our context and the public key
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new BillingHelper(ServiceLocator
                .instance().getGlobalContext(), base64EncodedPublicKey);
        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                billingAvailable = result.isSuccess();
                if (!billingAvailable) {
                    Log.w(LOG_TAG, "In-app billing is unavailable: " + result);
                }
                ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                    public void run() {
                        onSetupFinished(IapManager.this.nativeHandle, billingAvailable);
                    }
                });
            }
        });
    }

    /**
     * Builds the purchaseInfo string native code receives. The signature is inserted as-is, and
     * the original JSON is Base64-encoded without line breaks so its quotes cannot break the outer
     * JSON string. For example, original JSON {} gives bytes 7B 7D and, with signature S, the
     * result {"signature" : "S", "purchase-info" : "e30="}.
     */
    private String purchaseToJson(Purchase purchase) {
        byte[] bytes = new byte[0];
        try {
            // If encoding throws, the array stays at zero length, so purchase-info is encoded from
            // zero bytes and the method still returns.
            bytes = purchase.getOriginalJson().getBytes("UTF-8");
        } catch (Exception ex) {
            // ignore
        }
        String base64Str = Base64.encodeToString(bytes, Base64.NO_WRAP);
        String signature = purchase.getSignature();
        return "{\"signature\" : \"" + signature + "\", \"purchase-info\" : \"" + base64Str + "\"}";
    }

    /**
     * Queries the inventory and caches it. On the worker thread it reports each owned purchase
     * through restoreFromInventory before signalling overall success. A failed result and an
     * exception thrown while starting the query both end in onRestorePurchasesFailed.
     */
    private void restorePurchasesAsync() {
        try {
            billingHelper.queryInventoryAsync(new BillingHelper.InventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, final Inventory inv) {
                    if (result.isSuccess()) {
                        setInventory(inv);
                        ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                            @Override
                            public void run() {
                                restoreFromInventory();
                                onRestorePurchasesSucceeded(IapManager.this.nativeHandle);
                            }
                        });
                    } else {
                        ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                            @Override
                            public void run() {
                                onRestorePurchasesFailed(IapManager.this.nativeHandle, result.getMessage());
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Restore purchases exception: " + ex);
            ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    onRestorePurchasesFailed(IapManager.this.nativeHandle, ex.getMessage());
                }
            });
        }
    }

    /**
     * Replaces any inventory built by addPurchase; synchronized with the other inventory methods
     * because listeners and worker-thread tasks both touch it.
     */
    private synchronized void setInventory(Inventory inv) {
        inventory = inv;
        inventoryLoaded = true;
    }

    /**
     * With no cached inventory, the bookkeeping after a successful consume does nothing.
     */
    private synchronized void removePurchase(String productId) {
        if (inventory != null) {
            inventory.erasePurchase(productId);
        }
    }

    /**
     * Runs on the UI thread, reached from purchase and purchaseSubscription. The listener maps
     * each result to exactly one native callback. Success caches and reports the purchase, and
     * response -1005 reports a cancel. Response 7 reports success if the cache already holds a
     * purchase for the product, otherwise failure. Any other response reports failure.
     */
    private void launchPurchaseFlow(final String productId, final String itemType) {
        // callback for when a purchase is finished
        final BillingHelper.PurchaseListener purchaseFinishedListener =
                new BillingHelper.PurchaseListener() {
                    @Override
                    public void onIabPurchaseFinished(BillingResult result, final Purchase purchase) {
                        if (result.isSuccess()) {
                            // Cached before the worker post, so a consume issued after native code
                            // hears of the success finds the purchase.
                            addPurchase(purchase);
                            ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                @Override
                                public void run() {
                                    String jsonInfo = purchaseToJson(purchase);
                                    onPurchaseSucceeded(
                                            IapManager.this.nativeHandle,
                                            purchase.getSku(),
                                            purchase.getOrderId(),
                                            jsonInfo
                                    );
                                }
                            });
                            return;
                        }
                        if (result.getResponse() == -1005) {
                            ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                @Override
                                public void run() {
                                    onPurchaseCanceled(
                                            IapManager.this.nativeHandle,
                                            productId
                                    );
                                }
                            });
                        } else {
                            // handle error
                            if (result.getResponse() == 7) {
                                // Captured before posting, so the worker task uses whatever
                                // purchase was cached when the result arrived.
                                final Purchase owned = (inventory != null) ?
                                        inventory.getPurchase(productId) : null;
                                ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (owned != null) {
                                            String jsonInfo = purchaseToJson(owned);
                                            onPurchaseSucceeded(
                                                    IapManager.this.nativeHandle,
                                                    owned.getSku(),
                                                    owned.getOrderId(),
                                                    jsonInfo
                                            );
                                        } else {
                                            onPurchaseFailed(
                                                    IapManager.this.nativeHandle,
                                                    productId,
                                                    result.getMessage()
                                            );
                                        }
                                    }
                                });
                            } else {
                                ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPurchaseFailed(
                                                IapManager.this.nativeHandle,
                                                productId,
                                                result.getMessage()
                                        );
                                    }
                                });
                            }
                        }
                    }
                };
        Activity activity = ServiceLocator.instance().getActivity();
        try {
            // A fresh random UUID is sent as the developer payload on every launch.
            String developerPayload = UUID.randomUUID().toString();
            billingHelper.launchPurchaseFlow(activity, productId, itemType, null,
                    REQUEST_CODE, purchaseFinishedListener,
                    developerPayload
            );
        } catch (Exception ex) {
            // An exception while starting the flow becomes onPurchaseFailed with the exception
            // message, so native code still gets one answer.
            Log.e(LOG_TAG, "Purchase exception: " + ex);
            ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    onPurchaseFailed(IapManager.this.nativeHandle, productId, ex.getMessage());
                }
            });
        }
    }

    /**
     * Requests details for both lists in one query. On success, the worker task sends each
     * SkuDetails, then replays the owned purchases through onPurchaseRestored, then calls
     * onRequestProductsSucceeded, in that order. A products query therefore also reports restores.
     */
    private void queryProductDetails(List<String> productIds, List<String> subscriptionIds) {
        // Listener that's called when we finish querying the items and subscriptions
        try {
            billingHelper.queryInventoryAndDetailsAsync(true, productIds, subscriptionIds,
                    new BillingHelper.InventoryListener() {
                        @Override
                        public void onQueryInventoryFinished(BillingResult result, final Inventory inv) {
                            if (result.isSuccess()) {
                                setInventory(inv);
                                ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (SkuDetails skuDetails : inv.skuDetailsMap.values()) {
                                            // Each detail reaches native code on the worker
                                            // thread before onRequestProductsSucceeded.
                                            onSkuDetailsReceived(IapManager.this.nativeHandle, skuDetails);
                                        }
                                        restoreFromInventory();
                                        onRequestProductsSucceeded(IapManager.this.nativeHandle);
                                    }
                                });
                            } else {
                                ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRequestProductsFailed(
                                                IapManager.this.nativeHandle,
                                                result.getMessage()
                                        );
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Query inventory async exception: " + ex);
            ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    onRequestProductsFailed(IapManager.this.nativeHandle, ex.getMessage());
                }
            });
        }
    }

    /**
     * The first call zeroes the handle, disposes the helper and passes this to the event bus's c.
     * Later calls, and calls after onActivityDestroy, only log. A disposal exception is logged and
     * does not skip the bus call.
     */
    public void cleanup() {
        if (nativeHandle == 0) {
            Log.e(LOG_TAG, "Native instance is already destroyed in \"cleanup\".");
        } else {
            nativeHandle = 0;
            try {
                billingHelper.dispose();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "cleanup", ex);
            }
            ServiceLocator.instance().getEventBus().c(this);
        }
    }

    /**
     * Calls onPurchaseRestored once per owned SKU on whatever thread invokes it. It expects
     * inventory to be set; every caller reaches it only after setInventory, either just before or
     * as recorded by inventoryLoaded.
     */
    private synchronized void restoreFromInventory() {
        for (String skuId : inventory.getAllOwnedSkus()) {
            Purchase purchase = inventory.getPurchase(skuId);
            String jsonInfo = purchaseToJson(purchase);
            onPurchaseRestored(
                    nativeHandle,
                    purchase.getSku(),
                    purchase.getOrderId(),
                    jsonInfo
            );
        }
    }

    /**
     * Creates an empty Inventory when a purchase completes before any query has cached one;
     * inventoryLoaded stays false, so a later restorePurchases still queries.
     */
    private synchronized void addPurchase(Purchase purchase) {
        if (inventory == null) {
            inventory = new Inventory();
        }
        inventory.addPurchase(purchase);
    }

    /**
     * The checks run on the caller's thread and report failures to native code directly on that
     * thread; only the consume itself is posted to the UI thread. A product with no cached
     * purchase fails with a not-found message.
     */
    public void consume(final String productId) {
        if (inventory == null) {
            onConsumeFailed(nativeHandle, productId, "Purchases info is unavailable.");
            return;
        }

        final Purchase purchase = inventory.getPurchase(productId);
        if (purchase == null) {
            onConsumeFailed(nativeHandle, productId, "Purchase " + productId + " is not found.");
            return;
        }

        Activity activity = ServiceLocator.instance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consumePurchase(purchase);
            }
        });
    }

    /**
     * On success the purchase leaves the cache before native code hears onConsumeSucceeded.
     * Success reports the SKU of the consumed purchase returned by the helper, while failure
     * reports the SKU of the purchase that was passed in.
     */
    private void consumePurchase(final Purchase purchase) {
        try {
            billingHelper.consumeAsync(purchase,
                    new BillingHelper.ConsumeListener() {
                        @Override
                        public void onConsumeFinished(final Purchase consumedPurchase, BillingResult result) {
                            if (result.isSuccess()) {
                                removePurchase(consumedPurchase.getSku());
                                ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onConsumeSucceeded(
                                                IapManager.this.nativeHandle,
                                                consumedPurchase.getSku()
                                        );
                                    }
                                });
                            } else {
                                ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onConsumeFailed(
                                                IapManager.this.nativeHandle,
                                                purchase.getSku(),
                                                result.getMessage()
                                        );
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Consume purchase exception: " + ex);
            ServiceLocator.instance().runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    onConsumeFailed(IapManager.this.nativeHandle, purchase.getSku(), ex.getMessage());
                }
            });
        }
    }

    /**
     * Mirrors cleanup but calls disposeOnDestroy; whichever of the two runs first does the
     * teardown and the other only logs.
     */
    @Subscribe
    public void onActivityDestroy(ActivityDestroyEvent event) {
        if (nativeHandle == 0) {
            Log.e(LOG_TAG, "Native instance is already destroyed in \"onDestroy\".");
        } else {
            nativeHandle = 0;
            try {
                billingHelper.disposeOnDestroy();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "zOnDestroy", ex);
            }
            ServiceLocator.instance().getEventBus().c(this);
        }
    }

    /**
     * When the helper returns true for the result, the event is passed to the event bus's e;
     * helper exceptions are logged and swallowed.
     */
    @Subscribe
    public void onActivityResult(ActivityResultEvent event) {
        // Pass on the activity result to the helper for handling
        if (billingAvailable) {
            try {
                if (billingHelper.handleActivityResult(
                        event.requestCode, event.resultCode, event.data)) {
                    ServiceLocator.instance().getEventBus().e(event);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "onActivityResult()", ex);
            }
        }
    }

    /**
     * Each native callback receives nativeHandle as read when the posted task runs.
     */
    private native void onSkuDetailsReceived(long nativeHandle, SkuDetails details);

    private native void onSetupFinished(long nativeHandle, boolean success);

    // Products

    private native void onRequestProductsSucceeded(long nativeHandle);
    private native void onRequestProductsFailed(long nativeHandle, String error);

    // Purchases

    private native void onPurchaseSucceeded(
            long nativeHandle,
            String productId,
            String orderId,
            String purchaseInfo
    );

    private native void onPurchaseFailed(
            long nativeHandle,
            String productId,
            String error
    );

    private native void onPurchaseCanceled(long nativeHandle, String productId);

    private native void onRestorePurchasesSucceeded(long nativeHandle);
    private native void onRestorePurchasesFailed(long nativeHandle, String error);

    private native void onPurchaseRestored(
            long nativeHandle,
            String productId,
            String orderId,
            String purchaseInfo
    );

    // Consume

    private native void onConsumeSucceeded(long nativeHandle, String productId);

    private native void onConsumeFailed(
            long nativeHandle,
            String productId,
            String error
    );

    /**
     * One-time products use item type "inapp" and subscriptions use "subs"; both hop to the UI
     * thread before launching.
     */
    public void purchase(final String productId) {
        ServiceLocator.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchPurchaseFlow(productId, "inapp");
            }
        });
    }

    public void purchaseSubscription(final String productId) {
        ServiceLocator.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchPurchaseFlow(productId, "subs");
            }
        });
    }

    /**
     * Both arrays go through Arrays.asList, so neither may be null; pass an empty array when there
     * is nothing of that kind.
     */
    public void requestProductsData(final String[] lstProductsIds, final String[] lstSubscriptionIds) {
        ServiceLocator.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queryProductDetails(Arrays.asList(lstProductsIds), Arrays.asList(lstSubscriptionIds));
            }
        });
    }

    /**
     * With a cached inventory, restores and the success signal happen on the calling thread. The
     * uncached path reports later from the worker thread.
     */
    public void restorePurchases() {
        if (inventoryLoaded) {
            restoreFromInventory();
            onRestorePurchasesSucceeded(nativeHandle);
        } else {
            ServiceLocator.instance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    restorePurchasesAsync();
                }
            });
        }
    }
}

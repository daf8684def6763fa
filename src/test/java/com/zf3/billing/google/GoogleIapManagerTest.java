/*
 * Runs GoogleIapManager against the billing library inside a started game and checks the order of
 * its native callbacks. Most tests call init() and wait with until() for the first restore. They
 * then request product details and start a fresh NativeLog, so calls() holds only the lines from
 * the step under test. PaidStore switches the store to purchases that fail the signature check,
 * and it is reset after each test along with the manager's cleanup(). Other tests change
 * AppContextHolder's ThreadManager or context, or post the activity's destroy event, to reach the
 * failure paths.
 */
package com.zf3.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.threads.ThreadManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appcontext.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class GoogleIapManagerTest {
    /**
     * Prefix of every native call the manager makes; calls() strips it off.
     */
    private static final String CALL = "native GoogleIapManager.";
    private NativeLog log;
    private GoogleIapManager manager;
    private ActivityController<ThievesActivity> game;

    @Before
    public void setUp() {
        log = NativeLog.start();
        game = TestGame.start();
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.cleanup();
        }
        PaidStore.set(false);
    }

    // Runs the main looper (where the store replies) until a call with this prefix reached native code.
    private String until(String prefix) {
        // At most 250 rounds with 20 ms sleeps, about five seconds of waiting, before the test
        // fails and lists what was logged.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round searches the whole log, so a line logged before this wait also matches.
            for (String line : log.lines()) {
                if (line.startsWith(CALL + prefix)) {
                    return line;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + prefix + " in " + log.lines());
    }

    private List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (String line : log.lines()) {
            if (line.startsWith(CALL)) {
                calls.add(line.substring(CALL.length()));
            }
        }
        return calls;
    }

    private void started() {
        manager = new GoogleIapManager();
        manager.init();
        until("onRestorePurchasesSucceeded(");
        manager.requestProductsData(new String[]{"coins"}, new String[]{"noads"}, new String[0]);
        until("onRequestProductsSucceeded(");
        // A new log keeps the setup lines out of the calls() each test compares.
        log = NativeLog.start();
    }

    @Test
    public void initConnectsThenRestoresNothing() {
        manager = new GoogleIapManager();
        manager.init();
        until("onRestorePurchasesSucceeded(");
        // Setup reports success first, then a restore that finds nothing owned.
        assertEquals(Arrays.asList("onSetupFinished(true)", "onRestorePurchasesSucceeded()"), calls());
    }

    @Test
    public void initWithoutThreadManagerReportsSetupFailed() {
        // With the ThreadManager registered as null, init fails straight away, so the line is in
        // the log without waiting.
        AppContextHolder.getInstance().register(ThreadManager.class, null);
        new GoogleIapManager().init();
        assertEquals(Arrays.asList("onSetupFinished(false)"), calls());
    }

    @Test
    public void productDetailsComeForTheIdsAsked() {
        manager = new GoogleIapManager();
        manager.init();
        until("onRestorePurchasesSucceeded(");
        log = NativeLog.start();
        manager.requestProductsData(new String[]{"coins"}, new String[]{"noads"}, new String[0]);
        until("onRequestProductsSucceeded(");
        // Details come back for the id in the first array and the one in the second, both typed
        // inapp, followed by the success call.
        assertEquals(Arrays.asList(
                "onSkuDetailsReceived(SkuDetails: {\"productId\":\"coins\",\"type\":\"inapp\"})",
                "onSkuDetailsReceived(SkuDetails: {\"productId\":\"noads\",\"type\":\"inapp\"})",
                "onRequestProductsSucceeded()"), calls());
    }

    @Test
    public void purchaseEndsCancelledAndItsResumeSkipsTheQuery() {
        started();
        manager.purchase("coins");
        assertEquals(CALL + "onPurchaseCanceled(coins)", until("onPurchaseCanceled("));

        // The first resume after the purchase doesn't query purchases; only the second pause and
        // resume bring a restore, so a single restore line follows the cancel.
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().resume();
        until("onRestorePurchasesSucceeded(");
        assertEquals(Arrays.asList("onPurchaseCanceled(coins)", "onRestorePurchasesSucceeded()"), calls());
    }

    @Test
    public void paidPurchaseIsRefusedBySignatureCheck() {
        started();
        // Set after started(), so setup and the product request still run in the normal mode.
        PaidStore.set(true);
        manager.purchase("coins");
        assertEquals(CALL + "onPurchaseFailed(coins, invalid signature)", until("onPurchaseFailed("));
        assertFalse(calls().toString().contains("onPurchaseSucceeded"));
    }

    @Test
    public void purchaseWithoutProductDetailsFails() {
        manager = new GoogleIapManager();
        manager.init();
        until("onRestorePurchasesSucceeded(");
        // No product request ran here, so gems has no details and the purchase fails as not
        // available.
        manager.purchase("gems");
        assertEquals(CALL + "onPurchaseFailed(gems, gems: not available)", until("onPurchaseFailed("));
    }

    @Test
    public void acknowledgeAndConsumeFindNothingOwned() throws Exception {
        started();
        // Nothing is owned, so acknowledging noads fails and also reports a failed purchase for
        // it; consuming by id fails the same way.
        manager.acknowledge("noads");
        until("onAcknowledgeFailed(");
        manager.consume("coins");
        until("onConsumeFailed(");
        manager.consume(new Purchase("{\"productId\":\"coins\",\"purchaseState\":1,\"purchaseToken\":\"t\"}", "s"));
        // The prefix includes "coins, Error" because an earlier onConsumeFailed line is already in
        // the log and would match at once.
        until("onConsumeFailed(coins, Error");
        assertEquals(Arrays.asList(
                "onAcknowledgeFailed(noads, acknowledge: noads: purchase not found)",
                "onPurchaseFailed(noads, acknowledge: noads: purchase not found)",
                "onConsumeFailed(coins, consume: coins: purchase not found)",
                "onConsumeFailed(coins, Error"), calls());
        // The store's response code is logged on a line of its own, indented with a tab.
        assertTrue(log.lines().contains("\tresponse code: [8] ITEM_NOT_OWNED"));
    }

    @Test
    public void restoreRestoresNothing() {
        started();
        manager.restorePurchases();
        until("onRestorePurchasesSucceeded(");
        assertEquals(Arrays.asList("onRestorePurchasesSucceeded()"), calls());
    }

    @Test
    public void resumeConnectsWhenInitCouldNot() {
        // With no context, init makes no native call, even after the looper runs.
        AppContextHolder.getInstance().setContext(null);
        manager = new GoogleIapManager();
        manager.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<String>(), calls());

        AppContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        // With the context back, the resume logs a failed restore first, then setup and a
        // successful restore.
        game.pause().resume();
        until("onRestorePurchasesSucceeded(");
        assertEquals(Arrays.asList("onRestorePurchasesFailed(Connection to store failed.)",
                "onSetupFinished(true)", "onRestorePurchasesSucceeded()"), calls());
    }

    @Test
    public void activityDestroyEndsTheManager() {
        started();
        // The destroy event unregisters the manager from EventBus, and a later restore then fails
        // with a connection failure.
        EventBus.getDefault().post(new GameActivityOnDestroyCalled());
        assertFalse(EventBus.getDefault().isRegistered(manager));
        manager.restorePurchases();
        assertEquals(CALL + "onRestorePurchasesFailed(Connection to store failed.)", until("onRestorePurchasesFailed("));
    }
}

package com.zf.billing;

import static org.junit.Assert.assertEquals;

import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BillingBaseTest {
    private static BillingBase store() {
        ThievesActivity game = TestGame.start().get();
        return new BillingBase(game, game.gameView) {
            public void queryProducts(String[] ids) {
            }

            public void restorePurchases() {
            }

            public boolean isSupported() {
                return true;
            }

            public boolean isConnected() {
                return true;
            }

            public void consume(String itemId) {
            }
        };
    }

    @Test
    public void queueMethodsReachBillingCallbacksOnTheGlThread() {
        NativeLog log = NativeLog.start();
        BillingBase store = store();
        store.queueReady();
        store.queueError("no store");
        store.queuePurchaseStarted("coins", "user", "receipt");
        store.queuePurchased("coins", "order-1", 0, "payload", "sig", "USD", "user", 1.99);
        store.queueRestored();
        store.queueConsumed("coins");
        store.queueSkipped("noads");
        store.queueProductInfo("coins", "{}");
        store.queueFinished("noads");
        log.await("native BillingCallbacks.onFinished(noads)");
        assertEquals(Arrays.asList(
                "native BillingCallbacks.onReady()",
                "native BillingCallbacks.onError(no store)",
                "native BillingCallbacks.onPurchaseStarted(coins, user, receipt)",
                "native BillingCallbacks.onFinished(coins)",
                "native BillingCallbacks.onPurchased(coins, order-1, 0, payload, sig, USD, user, 1.99)",
                "native BillingCallbacks.onRestored()",
                "native BillingCallbacks.onConsumed(coins)",
                "native BillingCallbacks.onSkipped(noads)",
                "native BillingCallbacks.onProductInfo(coins, {})",
                "native BillingCallbacks.onFinished(noads)"), log.lines().stream()
                .filter(line -> line.startsWith("native BillingCallbacks.")).collect(Collectors.toList()));
    }

    @Test
    public void productRegistryAndPrices() {
        BillingBase store = store();
        store.addProduct("coins", new BillingBase.Product("com.game.coins"));
        store.addProduct("coins", new BillingBase.Product("com.game.coins2"));
        store.addProduct("vip", new BillingBase.Product("com.game.vip", "subs"));
        store.onProductRemoved("com.game.vip");

        assertEquals("a product under an existing key replaces it", 2, store.getProductIds().size());
        assertEquals("coins", store.findProductKey("com.game.coins2"));
        assertEquals("", store.findProductKey("com.game.coins"));
        assertEquals("$1.99", BillingBase.formatPrice("USD", 1.99));
    }
}

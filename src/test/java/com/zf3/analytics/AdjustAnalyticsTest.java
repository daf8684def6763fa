/*
 * Checks the path from Adjust SDK callbacks to native code. AdjustAnalytics receives the
 * callbacks, and once an AdjustAnalyticsConsumer has called init() they pass on as native calls
 * that NativeLog records. Callbacks that arrive before the consumer are held and replayed in
 * order, and after cleanup() they are held again. Tests idle the main looper before reading the
 * log, and the tracking object from AppContextHolder is unregistered from EventBus after each
 * test.
 */
package com.zf3.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;

import appcontext.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdjustAnalyticsTest {
    private static final String NATIVE = "native AdjustAnalyticsConsumer.";
    /**
     * The attribution map as native code prints it for an organic install.
     */
    private static final String ORGANIC = "{trackerName=Organic, network=Organic}";
    private AdjustAnalytics analytics;
    private final AdjustAnalyticsConsumer consumer = new AdjustAnalyticsConsumer();

    /** The tracking that the application's start began. */
    @Before
    public void startTracking() {
        analytics = AppContextHolder.getInstance().get(AdjustAnalytics.class);
    }

    @After
    public void stopTracking() {
        // Unregistering after each test stops this instance from receiving EventBus posts during
        // the next test.
        EventBus.getDefault().unregister(analytics);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consumerInitDeliversSessionAndAttributionToNative() {
        NativeLog log = NativeLog.start();
        // This idle happens before any consumer exists, and the log asserted below shows that it
        // delivered nothing.
        idle();

        consumer.init();
        idle();

        assertEquals(Arrays.asList(
                NATIVE + "sessionTrackingSucceeded(Session tracked)",
                NATIVE + "attributionChanged(" + ORGANIC + ")",
                NATIVE + "attribution(" + ORGANIC + ")"), log.lines());
        // Once initialised, the consumer has a user id.
        assertNotNull(consumer.getAnalyticsUserId());
    }

    @Test
    public void callbacksBeforeTheConsumerAreReplayedInOrderAndQueuedAgainAfterCleanup() {
        NativeLog log = NativeLog.start();
        AdjustEventFailure eventFailure = new AdjustEventFailure();
        eventFailure.eventToken = "e1";
        AdjustSessionFailure sessionFailure = new AdjustSessionFailure();
        sessionFailure.message = "offline";
        analytics.onEventTrackingFailed(eventFailure);
        analytics.launchReceivedDeeplink(Uri.parse("game://deferred"));
        analytics.onSessionTrackingFailed(sessionFailure);
        idle();
        // Without a consumer the three callbacks reach no native code, even after the looper runs.
        assertTrue(log.lines().isEmpty());

        consumer.init();
        AdjustEventSuccess success = new AdjustEventSuccess();
        success.eventToken = "e2";
        analytics.onEventTrackingSucceeded(success);
        // After cleanup, the second e1 failure is not delivered, so the list holds e1's failure
        // only once.
        consumer.cleanup();
        analytics.onEventTrackingFailed(eventFailure);
        idle();

        // The held callbacks come first in arrival order, then the session and attribution change
        // from init; with only one idle after init, attribution( comes after
        // eventTrackingSucceeded(e2).
        assertEquals(Arrays.asList(
                NATIVE + "eventTrackingFailed(e1)",
                NATIVE + "deeplinkResponse(game://deferred)",
                NATIVE + "sessionTrackingFailed(offline)",
                NATIVE + "sessionTrackingSucceeded(Session tracked)",
                NATIVE + "attributionChanged(" + ORGANIC + ")",
                NATIVE + "eventTrackingSucceeded(e2)",
                NATIVE + "attribution(" + ORGANIC + ")"), log.lines());
    }

    @Test
    public void postedEventsAndPurchasesAreTrackedAndRevenueLogged() {
        consumer.init();
        idle();
        NativeLog log = NativeLog.start();
        HashMap<String, Object> callback = new HashMap<>();
        callback.put("level", 3);
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("Currency", "USD");
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("Network", "net");

        // The callback map has no price, so tok1 is logged as an error but still ends in
        // eventTrackingSucceeded(tok1).
        consumer.postEvent("tok1", callback, new HashMap<>(), extras);
        consumer.postPurchase("tok2", 0.99, "USD");
        consumer.postAdRevenue(0.5, ad);
        idle();

        // The error line and both ad revenue debug lines come before the success calls for the two
        // tokens.
        assertEquals(Arrays.asList(
                "native ZLog.logError(Adjust [J], Price not found in event: tok1)",
                "native ZLog.logDebug(Adjust [J], Tracking ad revenue of 0.5$)",
                "native ZLog.logDebug(Adjust [J], Ad revenue tracked)",
                NATIVE + "eventTrackingSucceeded(tok1)",
                NATIVE + "eventTrackingSucceeded(tok2)"), log.lines());
    }

    @Test
    public void launchAndNewIntentDeeplinksReachNative() {
        consumer.init();
        idle();
        NativeLog log = NativeLog.start();
        ActivityController<ThievesActivity> game = TestGame.start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://launch")));
        // A new intent with no data gives no deeplink line, while the VIEW intents' URIs reach
        // native code.
        game.newIntent(new Intent(Intent.ACTION_MAIN));
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://again")));

        assertEquals(Arrays.asList(
                NATIVE + "deeplinkResponse(game://launch)",
                NATIVE + "deeplinkResponse(game://again)"),
                log.lines().stream().filter(line -> line.startsWith(NATIVE)).collect(Collectors.toList()));
    }

    @Test
    public void userIdIsKeptAsExternalDeviceId() {
        consumer.setUserId("player-1");

        // The id lands in the consumer's own preferences file under the key UUID.
        assertEquals("player-1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("ADJUST_ANALYTICS_CONSUMER", Context.MODE_PRIVATE).getString("UUID", ""));
    }

    @Test
    public void attributionToMapLeavesEmptyValuesOut() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Ads";
        attribution.campaign = "";
        attribution.costAmount = 0.5;
        attribution.costCurrency = "";
        AdjustAttribution nan = new AdjustAttribution();
        // A NaN cost is left out too, so this attribution maps to nothing at all.
        nan.costAmount = Double.NaN;

        Map<String, String> expected = new HashMap<>();
        expected.put("trackerName", "Ads");
        expected.put("costAmount", "0.5");
        // Empty strings are dropped and 0.5 is written as "0.5"; a null attribution gives an empty
        // map.
        assertEquals(expected, AdjustAnalytics.attributionToMap(attribution));
        assertTrue(AdjustAnalytics.attributionToMap(nan).isEmpty());
        assertTrue(AdjustAnalytics.attributionToMap(null).isEmpty());
    }
}

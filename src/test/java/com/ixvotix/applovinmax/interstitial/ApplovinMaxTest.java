/*
 * Robolectric tests of the interstitial and rewarded video providers and of the SDK initializer,
 * judged by the native calls that NativeLog records as text lines. Each test triggers work, drains
 * the paused main looper with AdHost.idle, and waits on log.await for the line a step must produce
 * before it asserts counts or order. tearDown cleans up the impression listener before AdHost.stop
 * shuts the app context holder down.
 */
package com.ixvotix.applovinmax.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixvotix.applovinmax.ApplovinMaxImpressionDataListener;
import com.ixvotix.applovinmax.ApplovinMaxInitializer;
import com.ixvotix.applovinmax.OnApplovinMaxInitialised;
import com.ixvotix.core.AdHost;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.ZAdContext;
import com.zf.NativeLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appcontext.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ApplovinMaxTest {
    private NativeLog log;
    private ZAdContext context;
    private ApplovinMaxImpressionDataListener impressions;

    @Before
    public void setUp() {
        log = NativeLog.start();
        context = AdHost.start();
        impressions = new ApplovinMaxImpressionDataListener();
    }

    @After
    public void tearDown() {
        impressions.cleanup();
        AdHost.stop();
    }

    /**
     * Counts by prefix, so one prefix can cover several calls: "…notifyInterstitialRequest"
     * matches both the RequestSucceeded and the RequestFailed lines.
     */
    private long count(String prefix) {
        return log.lines().stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void anInterstitialIsRequestedShownAndClosed() {
        ApplovinMaxInterstitialProvider provider = ApplovinMaxInterstitialProvider.create();
        provider.request();
        AdHost.idle();
        // The expected text stops at '@' because the object passed to native code prints with a
        // hash that differs from run to run.
        log.await("native ApplovinMaxInterstitialProvider.notifyInterstitialRequestSucceeded(com.ixvotix.applovinmax.interstitial.ApplovinMaxInterstitial@");

        // A separately built interstitial on the same ad context is expected to show the ad that
        // the provider's request loaded.
        ApplovinMaxInterstitial interstitial = new ApplovinMaxInterstitial(context);
        assertTrue(interstitial.show());
        AdHost.idle();
        log.await("native ApplovinMaxInterstitial.notifyInterstitialWasClosed(true)");
        List<String> lines = log.lines();
        // Order is checked by position in the log: will-be-shown must come before closed(true).
        assertTrue(lines.indexOf("native ApplovinMaxInterstitial.notifyInterstitialWillBeShown()")
                < lines.indexOf("native ApplovinMaxInterstitial.notifyInterstitialWasClosed(true)"));
        assertTrue(lines.contains("native ApplovinMaxImpressionDataListener.onImpressionDataNative(MaxAd(YOUR_INTERSTITIAL_AD_UNIT_ID))"));
    }

    @Test
    public void aRewardedVideoClosesRewardedAndASecondRequestOrShowIsRefused() {
        ApplovinMaxVideoProvider provider = ApplovinMaxVideoProvider.create();
        provider.request();
        // A second request while the first is still pending is refused with a warning instead of
        // starting another load.
        provider.request();
        AdHost.idle();
        log.await("native ApplovinMaxVideoProvider.notifyInterstitialRequestSucceeded(com.ixvotix.applovinmax.interstitial.ApplovinMaxVideo@");
        // The prefix covers both success and failure, so 1 means only one request ever reported
        // back.
        assertEquals(1, count("native ApplovinMaxVideoProvider.notifyInterstitialRequest"));
        assertEquals(1, count("native ZLog.logWarning(ApplovinMaxVideoPrv, Tried to request new video, but it already being requested.)"));

        ApplovinMaxVideo video = new ApplovinMaxVideo(context);
        assertTrue(video.show());
        // Runs a single posted task, so the ad counts as on screen while the rest of the queue
        // waits for AdHost.idle.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The ad is on screen: not ready until it has been reloaded.
        assertFalse(new ApplovinMaxVideo(context).show());
        AdHost.idle();
        log.await("native ApplovinMaxVideo.notifyInterstitialWasClosed(true)");
        // Exactly one, so the refused second show told native code nothing.
        assertEquals(1, count("native ApplovinMaxVideo.notifyInterstitialWillBeShown()"));
        assertTrue(log.lines().contains("native ApplovinMaxImpressionDataListener.onImpressionDataNative(MaxAd(YOUR_REWARDED_AD_UNIT_ID))"));
    }

    @Test
    public void aCancelledRequestFailsAndItsLateResultIsDropped() {
        ApplovinMaxVideoProvider provider = ApplovinMaxVideoProvider.create();
        provider.request();
        // Cancelled before the main looper runs: the request must report failure and its later
        // load result must be dropped.
        provider.cancel();
        AdHost.idle();
        log.await("native ApplovinMaxVideoProvider.notifyInterstitialRequestFailed()");
        assertEquals(0, count("native ApplovinMaxVideoProvider.notifyInterstitialRequestSucceeded("));
    }

    /**
     * The latch lets the test wait for the first initialised event; the counter shows whether more
     * than one came.
     */
    public static class Started {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void on(OnApplovinMaxInitialised event) {
            count.incrementAndGet();
            latch.countDown();
        }
    }

    @Test
    public void theSdkStartsOnceWithTheAdvertisingId() throws InterruptedException {
        Started started = new Started();
        EventBus.getDefault().register(started);
        Activity activity = AppContextHolder.getInstance().getActivity();
        try {
            // Initialize is called once without an activity and once with it, yet the SDK must
            // start only once.
            AppContextHolder.getInstance().setActivity(null);
            ApplovinMaxInitializer.initialize();
            AppContextHolder.getInstance().setActivity(activity);
            ApplovinMaxInitializer.initialize();
            log.await("native AndroidAdSettings.nativeIsConsentGiven()");
            assertFalse(ApplovinMaxInitializer.isInitialized());
            context.setAdvertisingId("advertising-id");
            assertTrue("the advertising id serves without a user id", ApplovinMaxInitializer.isInitialized());

            // Two user ids and a new advertising id after the start must not start the SDK again;
            // the final count stays 1.
            ApplovinMaxInitializer.setUserId("user-1");
            ApplovinMaxInitializer.setUserId("user-2");
            context.setAdvertisingId("advertising-id-2");
            assertTrue(started.latch.await(5, TimeUnit.SECONDS));

            // A consent change must make the initializer query native consent again; the loop
            // polls every 20 ms for up to 5 seconds for that second query.
            AppContextHolder.getInstance().get(AndroidAdSettings.class).notifyConsentStatusChanged();
            long end = System.currentTimeMillis() + 5000;
            while (count("native AndroidAdSettings.nativeIsConsentGiven()") < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("consent pushed again", 2, count("native AndroidAdSettings.nativeIsConsentGiven()"));
            assertEquals(1, started.count.get());
        } finally {
            // Runs even when an assertion failed: posts the activity-destroyed event and
            // unregisters the subscriber from the default bus.
            EventBus.getDefault().post(new GameActivityOnDestroyCalled());
            EventBus.getDefault().unregister(started);
        }
    }
}

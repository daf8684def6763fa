/*
 * Checks the interstitial and rewarded video ad sources by the calls they make to native code,
 * which NativeLog records. setUp starts the log and the ad host, tearDown shuts the host down, and
 * each test cleans up its source in finally.
 */
package com.ixvotix.supersonic.adsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvotix.core.AdHost;
import com.zf.NativeLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupersonicAdSourceTest {
    private static final String NATIVE = "native AndroidAbstractInterstitialAdSource.";
    private NativeLog log;

    @Before
    public void setUp() {
        log = NativeLog.start();
        AdHost.start();
    }

    @After
    public void tearDown() {
        AdHost.stop();
    }

    /** The ad source's native calls, once n of them have arrived (the GL thread runs them). */
    private List<String> sourceCalls(int n) throws InterruptedException {
        // Polls every 20 ms for up to 5 seconds; past the deadline it returns whatever arrived, so
        // the assertEquals shows which calls were missing.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Keeps only the ad source's lines and strips the prefix, so "native
            // AndroidAbstractInterstitialAdSource.onLoadedNative(...)" becomes
            // "onLoadedNative(...)".
            List<String> calls = log.lines().stream().filter(line -> line.startsWith(NATIVE))
                    .map(line -> line.substring(NATIVE.length())).collect(Collectors.toList());
            if (calls.size() >= n || System.currentTimeMillis() > end) {
                return calls;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void anInterstitialIsCachedShownAndClosedAndAShowWithNoneReadyFails() throws InterruptedException {
        SupersonicInterstitialAdSource source = new SupersonicInterstitialAdSource();
        try {
            source.cache();
            AdHost.idle();
            assertTrue(source.isReady());
            source.setPlacement("Main");
            source.show();
            AdHost.idle();
            // Showing used up the cached ad, so a second show with none ready must end in error
            // 509.
            assertFalse(source.isReady());
            source.show();
            AdHost.idle();
            assertEquals(Arrays.asList(
                    "onLoadedNative(AdInfo(interstitial))",
                    "onWillBeShownNative(AdInfo(interstitial))",
                    "onWasClosedNative(true, AdInfo(interstitial))",
                    "onErrorNative(IronSourceError(509, No interstitial to show), AdInfo(interstitial))"), sourceCalls(4));
        } finally {
            source.cleanup();
        }
    }

    @Test
    public void aRewardedVideoRewardsWithItsPlacementAndIsUnavailableUntilTheNextLoads() throws InterruptedException {
        SupersonicVideoAdSource source = new SupersonicVideoAdSource();
        try {
            // There is no cache call here: the video source loads on its own, and one idle is
            // enough for it to be ready.
            AdHost.idle();
            assertTrue(source.isReady());
            source.setPlacement("Main");
            source.show();
            AdHost.idle();
            // After the reward and the close, the shown video is reported unavailable, and then
            // the next one loads.
            assertEquals(Arrays.asList(
                    "onLoadedNative(AdInfo(rewarded_video))",
                    "onWillBeShownNative(AdInfo(rewarded_video))",
                    "onRewardedNative(AdInfo(rewarded_video), Placement(Main))",
                    "onWasClosedNative(true, AdInfo(rewarded_video))",
                    "onLoadFailedNative(Supersonic video is no longer available.)",
                    "onLoadedNative(AdInfo(rewarded_video))"), sourceCalls(6));
        } finally {
            source.cleanup();
        }
    }
}

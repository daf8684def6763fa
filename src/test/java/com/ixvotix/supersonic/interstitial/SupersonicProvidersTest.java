/*
 * Exercises the Supersonic interstitial and rewarded-video providers under Robolectric by driving
 * requests and shows and then checking the lines that native calls leave in a NativeLog. Each test
 * has the log and the ad host started by setUp, triggers work, lets AdHost.idle run what was
 * queued, and waits with log.await for an expected line before asserting on order and counts.
 * tearDown stops the host so the next test starts from a fresh one. The count helper tallies log
 * lines by prefix, so a prefix shared by several calls counts them all.
 */
package com.ixvotix.supersonic.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvotix.core.AdHost;
import com.ixvotix.core.ZAdContext;
import com.zf.NativeLog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupersonicProvidersTest {
    private NativeLog log;
    private ZAdContext context;

    @Before
    public void setUp() {
        log = NativeLog.start();
        context = AdHost.start();
    }

    @After
    public void tearDown() {
        AdHost.stop();
    }

    private long count(String prefix) {
        // A shorter prefix matches more calls: "native
        // SupersonicVideoProvider.notifyInterstitialRequest" matches both the ...RequestSucceeded
        // and ...RequestFailed lines.
        return log.lines().stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void anInterstitialIsRequestedShownAndClosedAndCannotBeShownTwice() {
        SupersonicInterstitialProvider.create().request();
        AdHost.idle();
        // The prefix stops at '@', so whatever follows the class name in the printed argument does
        // not have to match.
        log.await("native SupersonicInterstitialProvider.notifyInterstitialRequestSucceeded(com.ixvotix.supersonic.interstitial.SupersonicInterstitial@");

        SupersonicInterstitial interstitial = new SupersonicInterstitial(context);
        assertTrue(interstitial.show());
        // Runs only one queued main-looper task and leaves the rest for AdHost.idle below, so the
        // close has not yet been awaited when readiness is checked again.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The interstitial is on screen: none is ready until the next one has loaded.
        assertFalse(new SupersonicInterstitial(context).show());
        AdHost.idle();
        log.await("native SupersonicInterstitial.notifyInterstitialWasClosed(true)");
        List<String> lines = log.lines();
        // Compares first positions in the log, so the will-be-shown line must come before the
        // close line; the close line is known to be present from the await above.
        assertTrue(lines.indexOf("native SupersonicInterstitial.notifyInterstitialWillBeShown()")
                < lines.indexOf("native SupersonicInterstitial.notifyInterstitialWasClosed(true)"));
    }

    @Test
    public void aRewardedVideoIsRequestedOnceShownAndClosed() {
        SupersonicVideoProvider provider = SupersonicVideoProvider.create();
        provider.request();
        // The second request comes while the first is still pending, so it must be turned away
        // with a warning instead of starting another load, as the two counts below check.
        provider.request();
        AdHost.idle();
        log.await("native SupersonicVideoProvider.notifyInterstitialRequestSucceeded(com.ixvotix.supersonic.interstitial.SupersonicVideo@");
        // Two request calls must give exactly one outcome notice, because the prefix covers both
        // the succeeded and the failed form.
        assertEquals(1, count("native SupersonicVideoProvider.notifyInterstitialRequest"));
        assertEquals(1, count("native ZLog.logWarning(SupersonicVideoPrv, Tried to request new video, but it already being requested.)"));

        assertTrue(new SupersonicVideo(context).show());
        AdHost.idle();
        log.await("native SupersonicVideo.notifyInterstitialWasClosed(true)");
        assertEquals(1, count("native SupersonicVideo.notifyInterstitialWillBeShown()"));
    }

    @Test
    public void aCancelledRequestFailsAndItsLateResultIsDropped() {
        SupersonicVideoProvider provider = SupersonicVideoProvider.create();
        provider.request();
        // Cancels before idle runs any queued work, so the request is reported as failed, and a
        // result that arrives later must not produce a success notice.
        provider.cancel();
        AdHost.idle();
        log.await("native SupersonicVideoProvider.notifyInterstitialRequestFailed()");
        assertEquals(0, count("native SupersonicVideoProvider.notifyInterstitialRequestSucceeded("));
    }
}

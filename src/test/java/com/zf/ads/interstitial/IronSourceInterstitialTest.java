/*
 * Sets up an IronSourceInterstitial for a freshly started game, shows a rewarded video and waits
 * for NativeLog to record the nativeVideoShown(true) callback to native code. The main looper is
 * idled after setup and again after show, so that work posted to it runs before availability is
 * checked and before the callback is awaited.
 */
package com.zf.ads.interstitial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IronSourceInterstitialTest {
    @Test
    public void aRewardedVideoSetUpAndShownReportsACompletedView() {
        NativeLog log = NativeLog.start();
        ThievesActivity game = TestGame.start().get();
        IronSourceInterstitial video = new IronSourceInterstitial(game, game.gameView);

        video.setup("user-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isAvailable());
        assertTrue(video.show());
        shadowOf(Looper.getMainLooper()).idle();
        log.await("native IronSourceInterstitial.nativeVideoShown(true)");
    }
}

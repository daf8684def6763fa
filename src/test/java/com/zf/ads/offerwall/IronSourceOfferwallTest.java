package com.zf.ads.offerwall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sets up an IronSourceOfferwall for a freshly started game and shows it under the placement
 * "Main". NativeLog must then record nativeOfferwallShown(). The offerwall reports unavailable
 * until setup has run and the main looper has been idled, and idling again after show lets the
 * close callback reach native code.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceOfferwallTest {
    @Test
    public void anOfferwallSetUpAndShownHandsBackToNativeCodeWhenClosed() {
        NativeLog log = NativeLog.start();
        ThievesActivity game = TestGame.start().get();
        IronSourceOfferwall offerwall = new IronSourceOfferwall(game, game.gameView);

        assertFalse(offerwall.isAvailable());
        offerwall.setup("user-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offerwall.isAvailable());
        assertTrue(offerwall.show("Main"));
        shadowOf(Looper.getMainLooper()).idle();
        log.await("native IronSourceOfferwall.nativeOfferwallShown()");
    }
}

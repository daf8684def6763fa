/*
 * Tests PrivonorOfferwall against the SDK's OfferwallActivity. show starts that activity from the
 * game, and the test reads the intent back from the Robolectric shadow and builds the activity
 * itself. Native code must hear nothing while the screen is open and must get
 * nativeOfferwallShown() only once it finishes and is destroyed. Setup rejects a null hash; an
 * empty hash leaves the offerwall unavailable and show refusing to open.
 */
package com.zf.ads.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;

import io.privonor.sdk.OfferwallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrivonorOfferwallTest {
    private ThievesActivity activity;
    private PrivonorOfferwall offerwall;

    @Before
    public void setUp() {
        activity = TestGame.start().get();
        offerwall = new PrivonorOfferwall(activity, activity.gameView);
    }

    @Test
    public void shownOfferwallReportsItsCloseToNative() {
        NativeLog log = NativeLog.start();
        offerwall.setup("sdk-hash", "player-1");
        assertTrue(offerwall.isAvailable());
        assertTrue(offerwall.show("store"));

        // Robolectric only records started activities, so the test takes the started intent and
        // runs the activity itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferwallActivity.class.getName(), started.getComponent().getClassName());
        // setup() brings the screen to resumed; at this point no PrivonorOfferwall line may be
        // recorded yet.
        ActivityController<OfferwallActivity> screen = Robolectric.buildActivity(OfferwallActivity.class, started).setup();
        assertTrue("nothing reaches native while it is open",
                log.lines().stream().noneMatch(line -> line.startsWith("native PrivonorOfferwall.")));
        // The close callback is awaited only after finishing and the full pause, stop and destroy
        // sequence.
        screen.get().finish();
        screen.pause().stop().destroy();
        log.await("native PrivonorOfferwall.nativeOfferwallShown()");
    }

    @Test
    public void setupNeedsAHashAndShowFailsWhenTheSdkRefuses() {
        // A null hash throws at once, while the empty hash below is accepted but leaves the SDK
        // refusing.
        assertThrows(IllegalArgumentException.class, () -> offerwall.setup(null, "player-1"));

        offerwall.setup("", "player-1");
        assertFalse(offerwall.isAvailable());
        assertFalse(offerwall.show("store"));
        // A refused show starts no activity, so the shadow has no pending intent.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}

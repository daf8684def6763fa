package com.zf.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.zaldelix.thieves.ThievesActivity;
import com.zaldelix.thieves.ThievesView;
import com.zf.TestGame;
import com.zf.ZView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /** A reward provider as a game adds one: ready to show once its content has arrived. */
    static class Provider extends Rewards {
        final List<String> seen = new ArrayList<>();

        Provider(FragmentActivity activity, ZView view) {
            super(activity, view);
        }

        @Override
        public void zOnPause() {
            seen.add("pause");
        }

        @Override
        public void zOnResume() {
            seen.add("resume");
            readyToShow = true;
        }
    }

    @Test
    public void aProviderFollowsTheGameLifecycleAndShowsOnlyOnceReady() {
        ActivityController<ThievesActivity> game = TestGame.start();
        Provider provider = new Provider(game.get(), game.get().gameView);
        ((ThievesView) game.get().gameView).addPlugin(provider);
        assertFalse(provider.canShowInterstitial());

        game.pause().resume();
        assertEquals(List.of("pause", "resume"), provider.seen);
        assertTrue(provider.canShowInterstitial());
        assertFalse("the base provider is never ready", new Rewards(game.get(), game.get().gameView).canShowInterstitial());
    }
}

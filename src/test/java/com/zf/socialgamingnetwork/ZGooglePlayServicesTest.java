/*
 * Drives the game's Google Play Games bridge inside an activity started under Robolectric, and
 * checks the native calls that NativeLog records. Each test takes the bridge from the view's JNI
 * manager. It signs in by pressing the sign-in button and running the main looper, then waits in
 * the log for the expected native call. A fresh NativeLog after sign-in keeps the sign-in lines
 * out of later waits. The lifecycle tests drive the activity controller to check that a stop
 * disconnects the API client and a restart reconnects it, and that a stop during sign-in changes
 * how a cancelled resolution is handled.
 */
package com.zf.socialgamingnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;
import com.zf.ZView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ZGooglePlayServicesTest {
    /**
     * Prefixes of the native call lines, to which the tests append the arguments: the achievement
     * name without its "game." prefix, the unlocked flag and a number.
     */
    private static final String UPDATE = "native ZGooglePlayServices.nativeUpdateAchievement(";
    private static final String SIGNED_IN = "native ZGooglePlayServices.nativeScorerSignedIn(";
    private static final String SIGNED_OUT = "native ZGooglePlayServices.nativeScorerSignedOut(";

    private ActivityController<ThievesActivity> game;
    private ThievesActivity activity;
    private ZGooglePlayServices games;
    private NativeLog log;

    @Before
    public void setUp() {
        started();
        log = NativeLog.start();
    }

    private void started() {
        game = TestGame.start();
        activity = game.get();
        // The bridge is the object registered under ZView.gameNetworkKey;
        // aPercentBecomesAnUnlockOrSteps calls started() again so that each of its passes gets a
        // new activity and a new bridge.
        games = (ZGooglePlayServices) activity.gameView.getJNIManager().get(ZView.gameNetworkKey);
    }

    /**
     * Runs the main looper's queued work; sign-in and sign-out are each followed by this before
     * the log is awaited.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn() {
        games.signInButtonPressed();
        idle();
        log.await(SIGNED_IN);
        // A new record, so later awaits only see calls made after the sign-in.
        log = NativeLog.start();
    }

    @Test
    public void theSignInButtonSignsTheLocalPlayerInAndOut() {
        // A signed-out player has an empty id, and pressing the same button while signed in signs
        // out and clears the id again.
        assertEquals("", games.playerId());
        signIn();
        assertTrue(games.isPlayerLoggedIn());
        assertFalse(games.playerId().isEmpty());

        games.signInButtonPressed();
        idle();
        log.await(SIGNED_OUT);
        assertFalse(games.isPlayerLoggedIn());
        assertEquals("", games.playerId());
    }

    @Test
    public void reportedAchievementsReachNativeCode() {
        signIn();
        assertTrue(games.reportAchievementUnlock("game.achievement_one"));
        log.await(UPDATE + "achievement_one, true, 0)");
        // A value report on an incremental achievement passes the step count through, so native
        // code gets false and 3.
        assertTrue(games.reportAchievementValue("game.achievement_steps_one", 3));
        log.await(UPDATE + "achievement_steps_one, false, 3)");
        assertEquals("four achievements, one unlocked", 3, games.getLockedAchievementsCount());

        assertTrue(games.reportAchievementPercent("game.achievement_two", 100));
        log.await(UPDATE + "achievement_two, true, 0)");
        // 40 percent arrives in native code as 8 steps, which fits an achievement of 20 steps (20
        // × 0.40 = 8).
        assertTrue(games.reportAchievementPercent("game.achievement_steps_two", 40));
        log.await(UPDATE + "achievement_steps_two, false, 8)");
    }

    @Test
    public void unknownNamesAndASignedOutPlayerAreRefused() {
        // Before sign-in the report is refused, and the locked count is -1 rather than a count.
        assertFalse(games.reportAchievementUnlock("game.achievement_one"));
        assertEquals(-1, games.getLockedAchievementsCount());
        signIn();
        assertFalse(games.reportAchievementUnlock("game.no_such_achievement"));
        // An unknown name is refused whether or not it carries the "game." prefix.
        assertFalse(games.reportAchievementValue("no_such_achievement", 1));
        assertFalse(games.reportAchievementPercent("game.no_such_achievement", 100));
    }

    /** A percent unlocks a standard achievement above 99.9, adds the missing steps to an
     *  incremental one, and else only refreshes native code's copy; the older pair does the same. */
    @Test
    public void aPercentBecomesAnUnlockOrSteps() {
        // Each pass uses one of the two task classes, and the second pass again expects
        // achievement-one to be only revealed at 99 percent.
        for (boolean older : new boolean[] {false, true}) {
            started();
            signIn();
            percent(older, "achievement_one", 99.0);
            assertEquals(Achievement.STATE_REVEALED, kept("achievement-one").getState());
            percent(older, "achievement_one", 100.0);
            assertEquals(Achievement.STATE_UNLOCKED, kept("achievement-one").getState());
            percent(older, "achievement_one", 100.0);
            log.await(UPDATE + "achievement_one, true, 1)");

            percent(older, "achievement_steps_two", 40.0);
            assertEquals(8, kept("achievement-steps-two").getCurrentSteps());
            // 30 percent asks for fewer steps than the 8 already held, so nothing is added and
            // native code is sent the unchanged 8.
            percent(older, "achievement_steps_two", 30.0);
            assertEquals(8, kept("achievement-steps-two").getCurrentSteps());
            log.await(UPDATE + "achievement_steps_two, false, 8)");
        }
    }

    /**
     * Looks up the achievement id in a string resource of the given name, then runs
     * ReportAchievementPercentTask or ReportPercentTask directly on the calling thread with the
     * same arguments.
     */
    private void percent(boolean older, String name, double percent) {
        String id = activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
        (older ? new ReportAchievementPercentTask(games, id, percent, name)
                : new ReportPercentTask(games, id, percent, name)).run();
    }

    /**
     * Loads the achievements with a forced reload through the bridge's API client and blocks on
     * the result; an id that isn't found fails the test and names the id.
     */
    private Achievement kept(String id) {
        for (Achievement achievement : Games.Achievements.load(games.getApiClient(), true).await().getAchievements()) {
            if (achievement.getAchievementId().equals(id)) {
                return achievement;
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void theViewsStartTheServiceIntentsAndShowTheBestScore() {
        signIn();
        // Of the two scores for one leaderboard, the intent carries 1500, the higher one, under
        // the leaderboard's id.
        games.reportScoreForCategory(1500, "game.leaderboard_one");
        games.reportScoreForCategory(900, "game.leaderboard_one");
        games.showLeaderboardsView();
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        // Both views are started with request code 5001, which the result check below reuses.
        assertEquals(5001, leaderboards.requestCode);
        assertEquals(1500, leaderboards.intent.getLongExtra("leaderboard-one", 0));

        games.showAchievementsView();
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // the service's "reconnect required" from a view signs out
        assertFalse(games.onActivityResult(5001, 10001, null));
        log.await(SIGNED_OUT);
        assertFalse(games.isPlayerLoggedIn());
    }

    @Test
    public void aSignInResolutionResultSignsInOrFails() {
        // A RESULT_OK resolution isn't consumed (false), and the sign-in completes once the looper
        // runs; RESULT_CANCELED then signs out.
        assertFalse(games.onActivityResult(GoogleApiHelper.RC_RESOLVE, Activity.RESULT_OK, null));
        idle();
        log.await(SIGNED_IN);

        assertFalse(games.onActivityResult(GoogleApiHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null));
        log.await(SIGNED_OUT);
    }

    /** A stop while signing in (the sign-in page covers the game) skips the page's cancelled
     *  result once; after a resume the cancel fails the sign-in. */
    @Test
    public void aCancelledResolutionAfterAStopIsSkippedUntilResume() {
        games.signInButtonPressed();
        game.pause().stop();
        // The first cancelled result after a stop is consumed (true) and clears
        // expectingResolution.
        assertTrue(games.onActivityResult(GoogleApiHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null));
        assertFalse(games.getServicesHelper().expectingResolution);

        game.restart().resume();
        // After restart and resume, the same result is no longer skipped and ends the sign-in.
        assertFalse(games.onActivityResult(GoogleApiHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null));
        log.await(SIGNED_OUT);
    }

    @Test
    public void aSignedInPlayerIsDisconnectedWhileStoppedAndReconnectedOnStart() {
        signIn();
        // Stopping disconnects the client; a restart followed by an idle connects it again, and
        // the player is still logged in.
        game.pause().stop();
        assertFalse(games.getApiClient().isConnected());
        game.restart();
        idle();
        assertTrue(games.getApiClient().isConnected());
        assertTrue(games.isPlayerLoggedIn());
    }
}

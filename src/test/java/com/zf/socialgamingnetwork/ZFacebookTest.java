/*
 * Drives ZFacebook, taken from the game's JNI manager, through login, logout and Graph requests,
 * and checks the callbacks that NativeLog records. Friends put into LocalProfile.friends are what
 * the requests return here. tearDown clears that map and the current AccessToken, because both are
 * static and would carry over into the next test.
 */
package com.zf.socialgamingnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.LocalProfile;
import com.facebook.login.a0_2;
import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.TestGame;
import com.zf.ZView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZFacebookTest {
    /**
     * Permissions passed to every login call.
     */
    private final ArrayList<String> permissions = new ArrayList<>(Arrays.asList("public_profile", "user_friends"));
    private ThievesActivity activity;
    private ZFacebook facebook;
    private NativeLog log;

    @Before
    public void setUp() {
        activity = TestGame.start().get();
        facebook = (ZFacebook) activity.gameView.getJNIManager().get(ZView.facebookKey);
        log = NativeLog.start();
    }

    @After
    public void tearDown() {
        AccessToken.setCurrent(null);
        LocalProfile.friends.clear();
    }

    /** Logs in the local user and returns the token that native code got. */
    private String login() {
        // The true argument permits the interactive login; after the callback, the log restarts so
        // later awaits can't match this line.
        facebook.login(permissions, true);
        shadowOf(Looper.getMainLooper()).idle();
        String line = log.await("native ZFacebook.onLoggedIn(");
        log = NativeLog.start();
        return line;
    }

    @Test
    public void loginSignsInTheLocalUserAndThenReportsTheCachedToken() {
        String token = login();
        // The reported line embeds whatever AccessToken.j().A() returns after login.
        assertEquals("native ZFacebook.onLoggedIn(" + AccessToken.j().A() + ")", token);

        // With a token now cached, a login that doesn't permit UI still succeeds and reports the
        // same line.
        facebook.login(permissions, false);
        assertEquals(token, log.await("native ZFacebook.onLoggedIn("));
    }

    @Test
    public void noCachedTokenAndNoUiFails() {
        // No cached token and no UI allowed, so the login fails straight away.
        facebook.login(permissions, false);
        log.await("native ZFacebook.onFailedToLogin()");
    }

    @Test
    public void aCancelledLoginResultFails() {
        // Delivers a cancelled result for a0_2.REQUEST_CODE to the game activity; it must become
        // onFailedToLogin and leave no current token.
        shadowOf(activity).callOnActivityResult(a0_2.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        log.await("native ZFacebook.onFailedToLogin()");
        assertNull(AccessToken.j());
    }

    @Test
    public void logoutForgetsTheToken() {
        login();
        facebook.logout();
        log.await("native ZFacebook.onLoggedOut()");
        assertNull(AccessToken.j());
    }

    @Test
    public void requestUserDataReportsTheRequestedIdAndName() {
        login();
        // Added after login, so the request can find id 2002 and report it with its name.
        LocalProfile.friends.put("2002", "Bob");
        facebook.requestUserData("2002");
        shadowOf(Looper.getMainLooper()).idle();
        log.await("native ZFacebook.userDataLoaded(2002, Bob)");
    }

    @Test
    public void aGraphErrorOrNoTokenIsALoadError() {
        // Without a token the request fails without the looper being idled; after login, the
        // unknown id 9999 fails as a Graph error.
        facebook.requestUserData("2002");
        log.await("native ZFacebook.userDataLoadError()");

        login();
        facebook.requestUserData("9999");
        shadowOf(Looper.getMainLooper()).idle();
        log.await("native ZFacebook.userDataLoadError()");
    }

    @Test
    public void requestUserInfoReportsTheLoggedInUser() {
        login();
        facebook.requestUserInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected line is built from LocalProfile.ID and LocalProfile.NAME, in the form "(id,
        // name)".
        log.await("native ZFacebook.userInfoLoaded(" + LocalProfile.ID + ", " + LocalProfile.NAME + ")");
    }

    @Test
    public void requestUserFriendsInfoHandsOverTheFriends() {
        login();
        LocalProfile.friends.put("2002", "Bob");
        LocalProfile.friends.put("3003", "Carol");
        facebook.requestUserFriendsInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // Both friends are handed over in one call, formatted as [(id, name), ...] in the order
        // shown.
        log.await("native ZFacebook.friendsListLoaded([(2002, Bob), (3003, Carol)])");
    }
}

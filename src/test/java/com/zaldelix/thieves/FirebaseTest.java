/*
 * Tests the Firebase wrapper's remote config, analytics and id calls, with remote values served
 * from a JSON file whose path is set in the remoteconfig.file system property. setUp points that
 * property at a fresh file in a temporary folder before the game and the log start. tearDown
 * removes the update listener and clears the property. Results come back asynchronously as native
 * calls: reported idles the main looper and then waits for a line that begins with the given call,
 * returning the whole line for exact comparison. serve rewrites the file to change what the next
 * fetch sees, and deleting the file makes a fetch fail.
 */
package com.zaldelix.thieves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zf.NativeLog;
import com.zf.TestGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File config;
    private NativeLog log;
    private Firebase firebase;

    @Before
    public void setUp() {
        config = new File(folder.getRoot(), "remote.json");
        System.setProperty("remoteconfig.file", config.getPath());
        TestGame.start();
        log = NativeLog.start();
        firebase = new Firebase();
        // An interval of 0 lets every fetch reach the file; the force-fetch test raises it to 3600
        // to show that a plain fetch then keeps the old values.
        firebase.setConfigSettings(0);
    }

    @After
    public void tearDown() {
        firebase.removeConfigUpdateListener();
        System.clearProperty("remoteconfig.file");
    }

    private void serve(String json) throws IOException {
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private String reported(String call) {
        // Idles the main looper first so that any callback posted there has run before the log is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return log.await("native Firebase." + call);
    }

    private static String idIn(String line) {
        // Takes what lies between the first ", " and the closing parenthesis: "native
        // Firebase.nativeOnStringResult(4, abc123)" gives "abc123".
        return line.substring(line.indexOf(", ") + 2, line.length() - 1);
    }

    private static Map<String, Object> map(Object... pairs) {
        // Reads alternating keys and values; each key must be a String, a repeated key keeps its
        // last value, and an odd count of arguments throws ArrayIndexOutOfBoundsException when it
        // reaches the last key.
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void fetchAndActivateReportsSuccessAndGettersReadFetchedValues() throws IOException {
        serve("{\"greeting\": \"hi\", \"lives\": 5, \"ratio\": 0.5, \"sound\": false}");
        // The defaults differ from the served values for both keys, so the getters below show that
        // fetched values win after activation.
        firebase.setRemoteConfigDefaults(new HashMap<>(map("greeting", "hello", "sound", true)));

        firebase.fetchAndActivateRemoteConfig(7);

        // The number passed to fetchAndActivate comes back as the first argument of the completion
        // call, which ties each result to its request.
        assertEquals("native Firebase.nativeOnFetchComplete(7, true)", reported("nativeOnFetchComplete(7, "));
        assertEquals("hi", firebase.getStringValue("greeting", "x"));
        assertEquals(5, firebase.getLongValue("lives", 0));
        assertEquals(0.5, firebase.getDoubleValue("ratio", 0), 0);
        assertFalse("a remote false wins over a default true", firebase.getBoolValue("sound", true));
        // getAllValues yields strings, so the served number 5 comes back as "5".
        assertEquals("5", firebase.getAllValues().get("lives"));
        // Status 0 stands for success here, and the missing-file test reads 1 as failure.
        assertEquals("last fetch status success", 0, firebase.getLastFetchStatus());
        assertEquals(0, firebase.getFetchFailureCount());
    }

    @Test
    public void gettersFallBackToTheCallersDefaultOnlyForKeysWithNoValue() {
        // Only defaults are set and nothing is fetched, so set keys answer with their default and
        // unknown keys with the caller's fallback.
        firebase.setRemoteConfigDefaults(new HashMap<>(map("speed", 2.5, "tutorial", true)));

        assertEquals("set default", 2.5, firebase.getDoubleValue("speed", 9), 0);
        assertTrue(firebase.getBoolValue("tutorial", false));
        assertEquals("caller's default", "none", firebase.getStringValue("absent", "none"));
        assertEquals(42, firebase.getLongValue("absent", 42));
        assertEquals(1.5, firebase.getDoubleValue("absent", 1.5), 0);
        assertTrue(firebase.getBoolValue("absent", true));
    }

    @Test
    public void updateListenerSendsTheChangedKeysOnceUntilRemoved() throws IOException {
        serve("{\"level\": \"1\", \"boss\": \"ogre\"}");
        firebase.fetchAndActivateRemoteConfig(1);
        reported("nativeOnFetchComplete(1, true)");
        firebase.addOnConfigUpdateListener();
        // The listener is added twice, yet the final count expects one update notice, so the
        // second add must not register a second listener.
        firebase.addOnConfigUpdateListener();

        serve("{\"level\": \"2\", \"boss\": \"ogre\"}");
        // Only level differs between the two served files, so the update notice names just
        // [level].
        firebase.fetchRemoteConfig(2);

        assertEquals("native Firebase.nativeOnConfigUpdate([level])", reported("nativeOnConfigUpdate("));
        assertEquals("the update was activated", "2", firebase.getStringValue("level", ""));
        firebase.removeConfigUpdateListener();
        serve("{\"level\": \"3\"}");
        // After the listener is removed, a fetch that changes level again must add no notice, so
        // the total stays at one.
        firebase.fetchRemoteConfig(3);
        reported("nativeOnFetchComplete(3, true)");
        assertEquals(1, log.lines().stream().filter(l -> l.contains("nativeOnConfigUpdate")).count());
    }

    @Test
    public void missingFileFailsTheFetchAndCountsIt() {
        // serve is never called here, so the file does not exist and the fetch must fail.
        firebase.fetchRemoteConfig(8);

        assertEquals("native Firebase.nativeOnFetchComplete(8, false)", reported("nativeOnFetchComplete(8, "));
        assertEquals(1, firebase.getFetchFailureCount());
        assertEquals("last fetch status failure", 1, firebase.getLastFetchStatus());
    }

    @Test
    public void forceFetchSkipsTheIntervalAndItsChainFailsWithTheFetch() throws IOException {
        serve("{\"coins\": 10}");
        firebase.fetchAndActivateRemoteConfig(9);
        reported("nativeOnFetchComplete(9, true)");
        firebase.setConfigSettings(3600);
        serve("{\"coins\": 20}");
        // With a 3600 interval, a plain fetch-and-activate right after a success still completes
        // with true but leaves coins at 10.
        firebase.fetchAndActivateRemoteConfig(10);
        reported("nativeOnFetchComplete(10, true)");
        assertEquals("within the interval", 10, firebase.getLongValue("coins", 0));

        // A forced fetch ignores the interval and picks up the served 20.
        firebase.forceFetchAndActivateRemoteConfig(11);
        reported("nativeOnFetchComplete(11, true)");
        assertEquals(20, firebase.getLongValue("coins", 0));

        assertTrue(config.delete());
        // With the file gone, the forced fetch fails, the failure count becomes 1 and the
        // activated value stays 20.
        firebase.forceFetchAndActivateRemoteConfig(12);
        assertEquals("native Firebase.nativeOnFetchComplete(12, false)", reported("nativeOnFetchComplete(12, "));
        assertEquals(1, firebase.getFetchFailureCount());
        assertEquals(20, firebase.getLongValue("coins", 0));
    }

    @Test
    public void idsReachNativeAndAnalyticsGetsUserData() {
        firebase.getAnalyticsAppInstanceId(4);
        firebase.getInstallationId(5);
        String appInstance = idIn(reported("nativeOnStringResult(4, "));
        // The pattern needs at least eight word characters, so an empty or shorter id fails.
        assertTrue(appInstance, appInstance.matches("\\w{8,}"));
        assertTrue(idIn(reported("nativeOnStringResult(5, ")).matches("\\w{8,}"));

        firebase.setUserProperty("tier", "gold");
        // One Integer and one Float: the Integer must land in the default-parameter bundle and the
        // Float must be left out.
        firebase.setDefaultEventParameters(new HashMap<>(map("build", 12, "scale", 1.5f)));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);
        assertEquals("gold", analytics.userProperties.get("tier"));
        Bundle defaults = analytics.defaultEventParameters;
        assertEquals(12, defaults.getInt("build"));
        assertFalse("a Float is skipped", defaults.containsKey("scale"));

        firebase.resetAnalyticsData();
        // After the reset, a new request under number 6 must report an id that differs from the
        // one captured before.
        firebase.getAnalyticsAppInstanceId(6);
        assertTrue(analytics.userProperties.isEmpty());
        assertNotEquals("a new id after a reset", appInstance, idIn(reported("nativeOnStringResult(6, ")));
    }
}

/*
 * Exercises GoogleSavedGamesCloudStorage and CloudStorageMigrator against the Saved Games API on
 * the test classpath. Each test starts a game, takes the saves object and the game-network helper
 * it registered, signs that helper in, and opens NativeLog last so that only later native
 * callbacks count. Writes go through backup followed by flush. Another storage, built by
 * nextStart, reads them back with refresh, awaits the nativeOnRefreshed line, and then calls
 * restore per slot. Some tests commit snapshots directly as serialised maps, to act as another
 * copy of the game and to create conflicts.
 */
package com.zf.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.zaldelix.thieves.ThievesActivity;
import com.zf.NativeLog;
import com.zf.Preferences;
import com.zf.TestGame;
import com.zf.ZView;
import com.zf.socialgamingnetwork.GoogleApiHelper;
import com.zf.socialgamingnetwork.ZGooglePlayServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSavedGamesCloudStorageTest {
    /**
     * Line recorded when a refresh has finished; restore is only read after awaiting it, so slots
     * aren't checked before the fetch lands.
     */
    private static final String REFRESHED = "native ZNativeCloudStorageDelegate.nativeOnRefreshed(0, true)";
    /**
     * Value stored under the key "TEMPLATE" in maps the test commits directly; a slot whose map
     * lacks that key or holds another value is not restored.
     */
    private static final String TEMPLATE = "ZhYgv3XDPkFgIyco7QNG4Yy52X847OYF7zrT1AaMDvVV7VFzw735vwJOBwHAXpga";

    private ThievesActivity activity;
    private ZView view;
    private GoogleSavedGamesCloudStorage saves;
    private GoogleApiHelper services;
    private NativeLog log;

    @Before
    public void setUp() {
        activity = TestGame.start().get();
        view = activity.gameView;
        saves = (GoogleSavedGamesCloudStorage) view.getJNIManager().get(ZView.saveManagerKey);
        services = signedIn(((ZGooglePlayServices) view.getJNIManager().get(ZView.gameNetworkKey)).getServicesHelper());
        log = NativeLog.start();
    }

    /**
     * Starts sign-in and idles the main looper so the connection result is delivered before the
     * helper is used.
     */
    private static GoogleApiHelper signedIn(GoogleApiHelper helper) {
        helper.beginSignIn();
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    /**
     * Another storage over the same services and view, with its own native delegate; it stands for
     * a later launch of the game, which reads only through refresh.
     */
    private GoogleSavedGamesCloudStorage nextStart() {
        return new GoogleSavedGamesCloudStorage(services, view, new ZNativeCloudStorageDelegate());
    }

    /**
     * Pairs alternate arguments as key and value, e.g. map("level", 7, "name", "red") gives
     * {level=7, name=red}; an odd count throws on the missing value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Copies restore(slot) into a TreeMap so that equality with map(...) ignores iteration order;
     * a null iterator stays null, which the tests treat as a slot that was not restored.
     */
    private static Map<String, Object> restored(CloudStorage storage, int slot) {
        Iterator<Map.Entry<String, Object>> entries = storage.restore(slot);
        if (entries == null) {
            return null;
        }
        Map<String, Object> map = new TreeMap<>();
        while (entries.hasNext()) {
            Map.Entry<String, Object> entry = entries.next();
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /** Commits a map into the cloud's slot as another copy of the game would, from an open copy. */
    private Snapshot open(int slot) {
        return open(slot, services);
    }

    /**
     * Opens the snapshot named after the slot number ("0", "1"), creating it if missing, and
     * blocks on await; the static form lets migration tests open snapshots on a second helper.
     */
    private static Snapshot open(int slot, GoogleApiHelper services) {
        return Games.Snapshots.open(services.getApiClient(), "" + slot, true).await().getSnapshot();
    }

    private void commit(Snapshot snapshot, Map<String, Object> map) throws IOException {
        commit(snapshot, map, services);
    }

    /**
     * Writes the map with Java object serialisation into the snapshot and commits it with no
     * metadata change; two snapshots of one slot opened before either commits produce a conflict.
     */
    private static void commit(Snapshot snapshot, Map<String, Object> map, GoogleApiHelper services) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(map);
        snapshot.getSnapshotContents().writeBytes(bytes.toByteArray());
        Games.Snapshots.commitAndClose(services.getApiClient(), snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
    }

    @Test
    public void backedUpSlotsComeBackAfterARefreshUntilReset() {
        assertTrue(saves.isAvailable());
        // The progress and purchases slots are read back below as slots 0 and 1.
        saves.backup(map("level", 7, "name", "red"), ZCloudStorage.SLOT_PROGRESS);
        saves.backup(map("gems", 40), ZCloudStorage.SLOT_PURCHASES);
        // flush pushes the pending backups out before another instance refreshes.
        saves.flush();

        GoogleSavedGamesCloudStorage nextStart = nextStart();
        nextStart.refresh(0);
        log.await(REFRESHED);
        assertEquals(map("level", 7, "name", "red"), restored(nextStart, 0));
        assertEquals(map("gems", 40), restored(nextStart, 1));

        // After reset, flush and a new refresh, both slots come back as empty maps, not null.
        nextStart.resetCloudData();
        nextStart.flush();
        // A new NativeLog, so the earlier refresh line can't satisfy the next await.
        log = NativeLog.start();
        nextStart.refresh(0);
        log.await(REFRESHED);
        assertEquals(map(), restored(nextStart, 0));
        assertEquals(map(), restored(nextStart, 1));
    }

    @Test
    public void aSlotWithoutTheTemplateKeyIsNotRestored() throws IOException {
        // Slot 0 has no TEMPLATE key and slot 1 has a different value; both must restore as null.
        commit(open(0), map("level", 99));
        commit(open(1), map("gems", 5, "TEMPLATE", "another"));
        saves.refresh(0);
        log.await(REFRESHED);
        assertNull(restored(saves, 0));
        assertNull(restored(saves, 1));
    }

    /** Two copies of the progress slot committed from one version conflict; the delegate merges them. */
    @Test
    public void aConflictIsResolvedThroughTheDelegate() throws IOException {
        // Both copies are opened before either commits, so the second commit conflicts with the
        // first.
        Snapshot first = open(0);
        Snapshot second = open(0);
        commit(first, map("level", 1, "coins", 5, "TEMPLATE", TEMPLATE));
        commit(second, map("level", 2, "gems", 3, "TEMPLATE", TEMPLATE));
        saves.refresh(0);
        // With a ZNativeCloudStorageDelegate, resolving the conflict is handed to native code, and
        // the refresh only finishes after that call.
        log.await("native ZNativeCloudStorageDelegate.nativeResolveConflict(");
        log.await(REFRESHED);
        assertEquals("native code merged nothing: the cloud's copy stays",
                map("level", 1, "coins", 5), restored(saves, 0));

        first = open(0);
        second = open(0);
        commit(first, map("level", 3, "coins", 5, "TEMPLATE", TEMPLATE));
        commit(second, map("level", 4, "gems", 3, "TEMPLATE", TEMPLATE));
        // With a null delegate the storage merges the copies itself: keys are united and level,
        // present in both, takes the second copy's value, so {level=3, coins=5} and {level=4,
        // gems=3} become {level=4, coins=5, gems=3}.
        GoogleSavedGamesCloudStorage merging = new GoogleSavedGamesCloudStorage(services, view, null);
        merging.refresh(0);
        // flush writes the merged result out, and a separate instance, check, confirms it reached
        // the cloud.
        merging.flush();
        log = NativeLog.start();
        GoogleSavedGamesCloudStorage check = nextStart();
        check.refresh(0);
        log.await(REFRESHED);
        assertEquals("merged; a shared key keeps the conflicting copy's value", map("level", 4, "coins", 5, "gems", 3), restored(check, 0));
    }

    @Test
    public void withoutTheServiceTheStorageIsUnavailable() {
        // After sign-out, backup and flush have no effect that restore can see, and restore gives
        // null.
        services.signOut();
        assertFalse(saves.isAvailable());
        saves.backup(map("level", 7), 0);
        saves.flush();
        assertNull(restored(saves, 0));
    }

    @Test
    public void theMigratorCopiesIntoAnEmptyTargetOnceAndNotTwice() {
        // The source runs on its own signed-in helper, constructed with 1, and holds {level=5} in
        // slot 0 while saves, the target, is still empty.
        GoogleSavedGamesCloudStorage source = new GoogleSavedGamesCloudStorage(signedIn(new GoogleApiHelper(activity, 1)), view, null);
        source.backup(map("level", 5), 0);
        source.flush();
        Preferences settings = view.getPreferences();
        assertFalse(CloudStorageMigrator.isMigrationDone(settings));

        CloudStorageMigrator migrator = new CloudStorageMigrator(source, saves, new ZNativeCloudStorageDelegate(), settings, services, view);
        // Polls until the migrator switches to the target; native code is then told that the cloud
        // data changed, and the done flag is written to the preferences.
        settle(migrator);
        log.await("native ZNativeCloudStorageDelegate.nativeCloudDataChanged(");
        assertTrue(CloudStorageMigrator.isMigrationDone(settings));
        migrator.flush();
        // The migrator now serves the target's copy of the source data.
        assertEquals(map("level", 5), restored(migrator, 0));

        // A second run with changed source data finds the flag set and the target filled, so the
        // target keeps level 5.
        source.backup(map("level", 9), 0);
        source.flush();
        CloudStorageMigrator again = new CloudStorageMigrator(source, saves, new ZNativeCloudStorageDelegate(), settings, services, view);
        settle(again);
        assertEquals("the target had data: nothing copied", map("level", 5), restored(again, 0));
    }

    @Test
    public void aConflictInTheSourceDuringTheMigrationKeepsBothCopies() throws IOException {
        GoogleApiHelper sourceServices = signedIn(new GoogleApiHelper(activity, 1));
        GoogleSavedGamesCloudStorage source = new GoogleSavedGamesCloudStorage(sourceServices, view, null);
        Snapshot first = open(0, sourceServices);
        Snapshot second = open(0, sourceServices);
        commit(first, map("level", 6, "coins", 5, "TEMPLATE", TEMPLATE), sourceServices);
        commit(second, map("level", 7, "gems", 3, "TEMPLATE", TEMPLATE), sourceServices);

        CloudStorageMigrator migrator = new CloudStorageMigrator(source, saves, new ZNativeCloudStorageDelegate(), view.getPreferences(), services, view);
        settle(migrator);
        migrator.flush();
        assertEquals(map("level", 7, "coins", 5, "gems", 3), restored(migrator, 0));
    }

    /** Runs the migrator's polls until it uses the target. */
    private static void settle(CloudStorageMigrator migrator) {
        // At most 200 rounds, each advancing the main looper's clock by 3 seconds so that
        // scheduled polls fire, then sleeping 20 ms so work on other threads can finish; that is
        // about 600 simulated seconds before the final assertion fails.
        for (int i = 0; i < 200 && !migrator.isAvailable(); i++) {
            assertFalse(migrator.isAvailable());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(migrator.isAvailable());
    }
}

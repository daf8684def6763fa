/*
 * Keeps an in-memory copy of each save slot as a map of string keys to objects, and stores each
 * slot as a Google Play Games saved-game snapshot named by its slot number. Writes open the
 * snapshot, serialize the map with Java object serialization and commit it. Reads return only the
 * cached map, and refresh hands reloading to SnapshotLoader on the executor exe. When opening
 * reports a conflict, ConflictResolver merges the versions by running the delegate's merge on the
 * GL view's thread while the calling thread blocks, so conflict handling for the progress slot
 * must not run on that GL thread.
 */
package com.zf.cloudstorage;

import android.opengl.GLSurfaceView;
import android.os.ConditionVariable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.zf.socialgamingnetwork.GoogleApiHelper;
import com.zf.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GoogleSavedGamesCloudStorage extends ZCloudStorage {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "ZGoogleSavedGamesCloudStorage";

    /**
     * One entry per slot, null for a slot that is empty or not yet loaded; SnapshotLoader.Success
     * replaces the whole contents on the view's thread.
     */
    final List<Map<String, Object>> slots;
    final GoogleApiClient client;

    public GoogleSavedGamesCloudStorage(GoogleApiHelper gameServices, GLSurfaceView view, CloudStorageDelegate stateMerger) {
        super(view, stateMerger);
        this.slots = createSlots();
        this.client = gameServices.getApiClient();
    }

    /**
     * An empty array returns null without reading, and any read or cast failure (for example a
     * stored object that is not a Map) is printed and also yields null, so callers cannot tell
     * corrupt data from an empty slot.
     */
    static Map<String, Object> deserialize(byte[] bytes) {
        if (bytes.length == 0) return null;
        Map<String, Object> result = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            result = (Map<String, Object>) ois.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the serialized bytes, or null if writing fails; a null map still serializes to
     * bytes.
     */
    private static byte[] serialize(Map<String, Object> map) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] mapBytes = null;
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(map);
            mapBytes = baos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mapBytes;
    }

    /**
     * A missing map is passed to the delegate as a null iterator, not an empty one.
     */
    private static Iterator<Map.Entry<String, Object>> entryIterator(Map<String, Object> map) {return map != null ? map.entrySet().iterator() : null;}

    /**
     * The list is filled with SLOTS nulls so that set(i, ...) works for every slot index; it is
     * synchronized because it is shared between threads.
     */
    static List<Map<String, Object>> createSlots() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(SLOTS);
        for (int i = 0; i < SLOTS; ++i) {
            result.add(null);
        }
        return Collections.synchronizedList(result);
    }

    /**
     * Does nothing while DEBUG is false, so map contents are never logged in this build.
     */
    static void logMap(String reason, Map<String, Object> map) {
        if (!DEBUG) return;
        Logger.debug(LOG_TAG, reason);
        if (map == null) return;
        Logger.debug(LOG_TAG, "map size = " + map.size());
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value == null) continue;
            Logger.debug(LOG_TAG, key + " - " + value.toString());
        }
    }


    @Override
    public String getMetaData()
    {
        return "";
    }

    /**
     * Any exception from the client is logged and counted as unavailable.
     */
    @Override
    public boolean isAvailable()
    {
        try {
            return client.isConnected();
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "", ex);
            return false;
        }
    }

    // Opens the slot's snapshot, merging and writing back any conflicting versions first.
    public Snapshot openSnapshot(int slot, int accumulatedTry) {
        Logger.info(LOG_TAG, "openSnapshot, slot = " + slot + ", attempt = " + accumulatedTry);

        // Each write-back of a merged conflict recurses with currentTry, so calls with
        // accumulatedTry 0 through 9 proceed and the call with 10 returns null, capping one open
        // at 10 attempts.
        int currentTry = accumulatedTry + 1;
        int MAX_ATTEMPTS = 10;
        if (currentTry > MAX_ATTEMPTS) {
            Logger.info(LOG_TAG, "openSnapshot, maxAttemptsReached");
            return null;
        }

        // Slot 0 becomes the snapshot name "0"; SnapshotLoader matches metadata against the same
        // form.
        String filename = "" + slot;

        // The third argument asks the service to create the snapshot if it does not exist; await
        // blocks the calling thread until the service answers.
        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(client, filename, true).await();
        Snapshot resultShot = result.getSnapshot();

        if (result.getStatus().isSuccess()) {
            Logger.info(LOG_TAG, "openSnapshot, success");
            return resultShot;
        }

        if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            // overrideData accumulates the merged bytes across repeated conflicts, and
            // conflictSnapshot holds the version that is handed to resolveConflict.
            byte[] overrideData = null;
            Snapshot conflictSnapshot = result.getSnapshot();
            int attempts = 0;
            while (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                ++attempts;
                Logger.info(LOG_TAG, "attempt " + attempts);

                Snapshot snapshot = result.getConflictingSnapshot();

                byte[] mergedData = null;
                try {
                    // The conflicting snapshot's bytes go in as the local state and the current
                    // snapshot's bytes as the cloud state.
                    mergedData = new ConflictResolver(delegate).resolve(slot, snapshot.getSnapshotContents().readFully(), conflictSnapshot.getSnapshotContents().readFully());
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // From the second round on, the new merge is merged again with the earlier result.
                // For slots other than SLOT_PROGRESS, resolve returns its first argument, so the
                // newest conflicting snapshot's bytes win.
                if (overrideData != null) {
                    overrideData = new ConflictResolver(delegate).resolve(slot, mergedData, overrideData);
                }
                else {
                    overrideData = mergedData;
                }

                // A null merge result ends the open with null instead of resolving the conflict.
                if (overrideData == null) {
                    Logger.info(LOG_TAG, "openSnapshot, can't resolve conflict");
                    return null;
                }

                Logger.info(LOG_TAG, "openSnapshot, trying to resolve conflict...");

                // Keeps whichever snapshot has the larger metadata F1() value, taking the
                // conflicting one on a tie; its contents are overwritten with overrideData after
                // the loop.
                conflictSnapshot = conflictSnapshot.getMetadata().F1() <= snapshot.getMetadata().F1() ? snapshot : conflictSnapshot;
                // The resolution can report yet another conflict, in which case the loop runs
                // again with the new pair; any other status ends the loop.
                result = Games.Snapshots.resolveConflict(client, result.getConflictId(), conflictSnapshot).await();
                Logger.info(LOG_TAG, "resolve result :" + result.getStatus());
                conflictSnapshot = result.getSnapshot();
            }

            Logger.info(LOG_TAG, "openSnapshot, conflicts are resolved with " + attempts + " attempts");

            // The merged bytes are committed without waiting for the outcome, and the slot is then
            // reopened so the caller gets a fresh snapshot; that reopen counts toward the
            // 10-attempt cap.
            if (overrideData != null) {
                Logger.info(LOG_TAG, "openSnapshot, writing resolution back to cloud...");
                result.getSnapshot().getSnapshotContents().writeBytes(overrideData);
                Games.Snapshots.commitAndClose(client, result.getSnapshot(), SnapshotMetadataChange.EMPTY_CHANGE);

                return openSnapshot(slot, currentTry);
            }
            else {
                Logger.info(LOG_TAG, "openSnapshot, impossible branch");
                return result.getSnapshot();
            }
        } else if (result.getStatus().getStatusCode() == 4002) {
            Logger.info(LOG_TAG, "openSnapshot, contents unavailable");
            return result.getSnapshot();
        } else {
            Logger.info(LOG_TAG, "openSnapshot, unexpectedStatus " + result.getStatus());
            return null;
        }
    }

    /**
     * Reads only the cache and never touches the network; an out-of-range index and an unloaded
     * slot both give null.
     */
    @Override
    protected Map<String, Object> readFromSlot(int slot)
    {
        if (slot < 0 || slot >= slots.size()) return null;
        return slots.get(slot);
    }

    /**
     * Asynchronous: the outcome arrives later through delegate.onRefreshed on the view's thread.
     */
    @Override
    public void refresh(int slot)
    {
        Logger.info(LOG_TAG, "refresh " + slot);
        exe.execute(new SnapshotLoader(this, slot));
    }

    @Override
    public void resetCloudData()
    {
        Logger.info(LOG_TAG, "resetCloudData");
        super.resetCloudData();
        // The list is refilled with nulls instead of being left empty, so slot indices stay valid
        // for set and for the range checks.
        slots.clear();
        for (int i = 0; i < SLOTS; ++i) slots.add(null);
    }

    /**
     * Opens the slot first, merging any conflict, then overwrites the snapshot with the serialized
     * map. It returns true once the commit has been requested; the commit callback only logs its
     * status. The cache then holds the caller's map object itself, not a copy.
     */
    @Override
    protected boolean writeToSlot(int slot, Map<String, Object> map)
    {
        Logger.info(LOG_TAG, "writeToSlot " + slot);
        try {
            if (slot < 0 || slot >= slots.size()) {
                Logger.debug(LOG_TAG, "Invalid slot : " + slot);
                return false;
            }
            Snapshot snapshot = openSnapshot(slot, 0);
            if (snapshot == null) {
                Logger.info(LOG_TAG, "writeToSlot, can't open snapshot");
                return false;
            }
            logMap("Writing map to slot(" + slot + "): ", map);
            byte[] data = serialize(map);
            snapshot.getSnapshotContents().writeBytes(data);
            Games.Snapshots.commitAndClose(client, snapshot, SnapshotMetadataChange.EMPTY_CHANGE)
                    .setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
                        @Override
                        public void onResult(Snapshots.CommitSnapshotResult result) {
                            Logger.info(LOG_TAG, "Commit result: " + result.getStatus());
                        }
                    });
            slots.set(slot, map);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A new resolver is created for each merge; lock and result carry the merged bytes from the GL
     * thread back to the waiting caller.
     */
    private class ConflictResolver {
        private static final String LOG_TAG = "ZGoogleSavedGames conflict resolver";

        private ConditionVariable lock = null;
        private byte[] result = null;

        private final CloudStorageDelegate delegate;

        public ConflictResolver(CloudStorageDelegate stateMerger) {delegate = stateMerger;}

        /**
         * If the delegate returns null, the cloud map is kept unchanged. Either way, a non-null
         * result gets a TEMPLATE entry with a fixed value unless it already has one.
         */
        private byte[] mergeStates(byte[] local, byte[] cloud) {
            Logger.info(LOG_TAG, "resolveProgress");

            Map<String, Object> localMap = deserialize(local);
            Map<String, Object> cloudMap = deserialize(cloud);
            logMap("LOCAL", localMap);
            logMap("CLOUD", cloudMap);

            Map<String, Object> result = delegate.resolveConflict(
                    entryIterator(localMap),
                    entryIterator(cloudMap));

            if (result == null) Logger.warn(LOG_TAG, "Can't resolve state conflict.");
            else {
                Logger.debug(LOG_TAG, "Conflict resolved. ");
                logMap("Resolved map: ", result);
                cloudMap = result;
            }
            if (cloudMap != null && !cloudMap.containsKey("TEMPLATE")) {
                cloudMap.put("TEMPLATE", "ZhYgv3XDPkFgIyco7QNG4Yy52X847OYF7zrT1AaMDvVV7VFzw735vwJOBwHAXpga");
            }
            return serialize(cloudMap);
        }

        // Only slot 0 is merged; the merge runs on the GL thread while this thread waits.
        public byte[] resolve(final int slot, final byte[] localState, final byte[] cloudState) {
            // For other slots no merge happens: the local bytes, which openSnapshot fills with the
            // conflicting snapshot's data, are returned unchanged.
            if (slot != SLOT_PROGRESS) return localState;
            if (lock == null) lock = new ConditionVariable();
            // Closing before queueing makes block wait for this event's open and not for an
            // earlier one.
            lock.close();
            view.queueEvent(new Runnable() {
                @Override
                public void run()
                {
                    result = mergeStates(localState, cloudState);
                    lock.open();
                }
            });
            // Waits with no timeout until the queued merge has stored result.
            lock.block();
            return result;
        }
    }

}

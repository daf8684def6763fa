/*
 * Reloads every slot from the saved-games service on the executor's thread and hands the result to
 * the GL view's thread. run lists the snapshot metadata, opens each slot whose metadata y2()
 * equals the slot number as a string, and deserializes its contents into a new slot list. It then
 * queues Success, which replaces the storage's cached slots and reports to the delegate. An
 * exception queues Failure, which leaves the cache as it was; both report the single slot number
 * given at construction, although all slots are reloaded.
 */
package com.zf.cloudstorage;

import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;
import com.zf.utils.Logger;

import java.util.List;
import java.util.Map;

class SnapshotLoader implements Runnable {
    final GoogleSavedGamesCloudStorage storage;
    final int slot;

    SnapshotLoader(GoogleSavedGamesCloudStorage storage, int slot) {
        this.storage = storage;
        this.slot = slot;
    }

    @Override
    public void run() {
        AbstractDataBuffer<SnapshotMetadata> buffer = null;
        try {
            Logger.info("ZGoogleSavedGamesCloudStorage", "Loading snapsot...");

            Snapshots.LoadSnapshotsResult snapshotsMetadata =
                    Games.Snapshots.load(storage.client, false).await();
            buffer = snapshotsMetadata.getSnapshots();
            Logger.info("ZGoogleSavedGamesCloudStorage", "Shapshots metadata loaded, status = " + snapshotsMetadata.getStatus() + ", count = " + buffer.getCount());
            // A failed load lists no snapshots, so the known slots are kept and the refresh fails.
            if (!snapshotsMetadata.getStatus().isSuccess()) {
                storage.view.queueEvent(new Failure());
                return;
            }

            // Turns false when any listed slot fails to open; that slot's map stays null, yet the
            // new list is still delivered.
            boolean status = true;
            List<Map<String, Object>> slots = GoogleSavedGamesCloudStorage.createSlots();
            for (int i = 0; i < GoogleSavedGamesCloudStorage.SLOTS; ++i) {

                Map<String, Object> map = null;
                // The break stops at the first matching entry, so each slot is opened at most
                // once, and a slot with no matching metadata stays null.
                for (SnapshotMetadata metadata : buffer) {
                    if (!metadata.y2().equals(i + "")) continue;
                    // This may merge conflicts and write the result back before returning, and it
                    // blocks this thread while doing so.
                    Snapshot snapshot = storage.openSnapshot(i, 0);
                    if (snapshot != null) {
                        map = GoogleSavedGamesCloudStorage.deserialize(snapshot.getSnapshotContents().readFully());
                        GoogleSavedGamesCloudStorage.logMap("Read data(" + i + ")", map);
                    } else status = false;
                    break;
                }
                slots.set(i, map);
            }

            storage.view.queueEvent(new Success(slots, status));

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.info("ZGoogleSavedGamesCloudStorage", "Exception occured: " + ex.getMessage());
            storage.view.queueEvent(new Failure());
        } finally {
            // The metadata buffer is released on every path, including the early return on a
            // failed load.
            if (buffer != null) buffer.release();
        }
    }

    class Success implements Runnable {
        final List<Map<String, Object>> slots;
        final boolean status;

        Success(List<Map<String, Object>> slots, boolean status) {
            this.slots = slots;
            this.status = status;
        }

        public void run()
        {
            // The cache contents are replaced on the view's thread, so the cache changes only in
            // step with the delegate callback.
            storage.slots.clear();
            storage.slots.addAll(slots);
            storage.delegate.onRefreshed(slot, status);
        }
    }

    class Failure implements Runnable {
        public void run() {storage.delegate.onRefreshed(slot, false);}
    }
}

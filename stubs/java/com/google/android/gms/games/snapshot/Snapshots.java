/* Stand-in for Play Games' Snapshots API (Games.Snapshots holds the games stand-in's one). */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.data.AbstractDataBuffer;

public interface Snapshots {
    interface LoadSnapshotsResult extends Releasable, Result {
        AbstractDataBuffer<SnapshotMetadata> getSnapshots();
    }

    /** A snapshot, or with STATUS_SNAPSHOT_CONFLICT the cloud's one and the conflicting one. */
    interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    /**
     * Declares no member, unlike Play Games, whose CommitSnapshotResult gives getSnapshotMetadata
     * for the committed save.
     */
    interface CommitSnapshotResult extends Result {
    }

    PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload);

    PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound);

    PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot);

    PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange);
}

/* Stand-in for Play Games' Snapshot: one opened saved game of the games stand-in. */
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}

/* Stand-in for Play Games' SnapshotMetadataChange: the games stand-in keeps no description or cover image, so a commit takes the empty change. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

    private SnapshotMetadataChange() {
    }
}

/* Stand-in for Play Games' SnapshotMetadata, under the obfuscated names that its callers use. */
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
    /** The saved game's unique name. */
    String y2();

    /** When the saved game was last modified, in milliseconds. */
    long F1();
}

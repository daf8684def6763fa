/*
 * Stand-in for Play Games' Games entry point (play-services-games is not served). It keeps, for
 * the one local player of each connected GoogleApiClient, the achievements' steps and unlocks, the
 * best leaderboard scores, the saved games (snapshots) and a generated player id, and reads them
 * back. A snapshot committed from a copy opened before another commit of it becomes a conflict,
 * which the next open reports until resolveConflict settles it. The game's achievements,
 * as the service defines them, come from the properties file named by the system property
 * games.achievements (default stubs/games-achievements.properties): id = total steps, 0 for a
 * standard achievement. The views are plain intents; the leaderboards one carries the scores.
 * Calls on a client that is not connected throw IllegalStateException, as the service's do.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;

public final class Games {
    /** What the service keeps for one local player. */
    static final class Account {
        /**
         * A fresh random id for each Account, so the same player gets a different id on each new
         * client, while the service gives one player the same id on every connection.
         */
        final String playerId = UUID.randomUUID().toString();
        final Map<String, Integer> steps = new HashMap<>();
        final Set<String> unlocked = new HashSet<>();
        final Map<String, Long> scores = new TreeMap<>();
        final Map<String, Saved> snapshots = new TreeMap<>();
    }

    /** One saved game: its committed bytes, and the bytes of a conflicting commit. */
    static final class Saved {
        byte[] data = new byte[0];
        long modified = System.currentTimeMillis();
        int version;
        byte[] conflicting;
        long conflictModified;

        void commit(byte[] content) {
            data = content;
            modified = System.currentTimeMillis();
            version++;
        }
    }

    private static final Map<GoogleApiClient, Account> accounts =
            Collections.synchronizedMap(new WeakHashMap<GoogleApiClient, Account>());

    private Games() {
    }

    static Account account(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        // Keyed weakly by client, so a new GoogleApiClient starts with no achievements, scores or
        // saved games, and an Account goes once its client is unreachable, whereas the service
        // keeps a player's data across clients and sessions.
        return accounts.computeIfAbsent(client, c -> new Account());
    }

    /** The achievements that the service defines: id to total steps (0 for a standard one). */
    private static Map<String, Integer> definitions() {
        Properties file = new Properties();
        try (Reader in = new FileReader(System.getProperty("games.achievements", "stubs/games-achievements.properties"))) {
            file.load(in);
        } catch (IOException e) {
            // no file: the service defines no achievements
        }
        Map<String, Integer> definitions = new TreeMap<>();
        for (String id : file.stringPropertyNames()) {
            definitions.put(id, Integer.parseInt(file.getProperty(id).trim()));
        }
        return definitions;
    }

    private static PendingResult<Achievements.UpdateAchievementResult> update(
            GoogleApiClient client, String id, boolean unlock, int numSteps) {
        Account account = account(client);
        Integer total = definitions().get(id);
        int code = GamesStatusCodes.STATUS_OK;
        if (total == null) {
            code = GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN;
        } else if (!unlock && total == 0) {
            code = GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
        } else {
            synchronized (account) {
                int steps = unlock ? total : Math.min(total, account.steps.getOrDefault(id, 0) + numSteps);
                account.steps.put(id, steps);
                if (unlock || steps >= total) {
                    account.unlocked.add(id);
                }
            }
        }
        final Status status = new Status(code);
        return new PendingResult<Achievements.UpdateAchievementResult>(() -> status);
    }

    public static final Achievements Achievements = new Achievements() {
        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            Account account = account(client);
            List<Achievement> list = new ArrayList<>();
            synchronized (account) {
                for (Map.Entry<String, Integer> definition : definitions().entrySet()) {
                    String id = definition.getKey();
                    list.add(new KeptAchievement(id, definition.getValue(),
                            account.steps.getOrDefault(id, 0), account.unlocked.contains(id)));
                }
            }
            final AchievementBuffer buffer = new AchievementBuffer(list);
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return buffer;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }

                @Override
                public void release() {
                    buffer.release();
                }
            });
        }

        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
            return update(client, id, true, 0);
        }

        @Override
        public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
            return update(client, id, false, numSteps);
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            account(client);
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Account account = account(client);
            synchronized (account) {
                // Always keeps the higher score, while the service keeps the better one by the
                // leaderboard's order, which can be smaller-is-better.
                account.scores.merge(leaderboardId, score, Math::max);
            }
        }

        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            Account account = account(client);
            Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
            synchronized (account) {
                for (Map.Entry<String, Long> score : account.scores.entrySet()) {
                    intent.putExtra(score.getKey(), score.getValue().longValue());
                }
            }
            return intent;
        }
    };

    public static final Players Players = client -> account(client).playerId;

    private static PendingResult<Snapshots.OpenSnapshotResult> opened(
            int code, final Snapshot snapshot, final Snapshot conflicting, final String conflictId) {
        final Status status = new Status(code);
        return new PendingResult<Snapshots.OpenSnapshotResult>(new Snapshots.OpenSnapshotResult() {
            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return conflicting;
            }

            @Override
            public String getConflictId() {
                return conflictId;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public static final Snapshots Snapshots = new Snapshots() {
        @Override
        public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
            Account account = account(client);
            List<SnapshotMetadata> list = new ArrayList<>();
            synchronized (account) {
                for (Map.Entry<String, Saved> saved : account.snapshots.entrySet()) {
                    list.add(new OpenedSnapshot(saved.getKey(), saved.getValue()));
                }
            }
            final AbstractDataBuffer<SnapshotMetadata> buffer = new AbstractDataBuffer<SnapshotMetadata>(list) {
            };
            return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult() {
                @Override
                public AbstractDataBuffer<SnapshotMetadata> getSnapshots() {
                    return buffer;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }

                @Override
                public void release() {
                    buffer.release();
                }
            });
        }

        @Override
        public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
            Account account = account(client);
            synchronized (account) {
                Saved saved = account.snapshots.get(fileName);
                if (saved == null) {
                    if (!createIfNotFound) {
                        return opened(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
                    }
                    saved = new Saved();
                    account.snapshots.put(fileName, saved);
                }
                OpenedSnapshot snapshot = new OpenedSnapshot(fileName, saved);
                if (saved.conflicting == null) {
                    return opened(GamesStatusCodes.STATUS_OK, snapshot, null, null);
                }
                OpenedSnapshot conflicting = new OpenedSnapshot(fileName, saved);
                conflicting.version = -1;
                conflicting.modified = saved.conflictModified;
                conflicting.content = saved.conflicting;
                // The conflict id is the file name here, where the service hands out a separate
                // conflict id.
                return opened(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, conflicting, fileName);
            }
        }

        @Override
        public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
            Account account = account(client);
            synchronized (account) {
                Saved saved = account.snapshots.get(conflictId);
                saved.conflicting = null;
                saved.commit(((OpenedSnapshot) snapshot).content);
                return opened(GamesStatusCodes.STATUS_OK, new OpenedSnapshot(conflictId, saved), null, null);
            }
        }

        @Override
        public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
            Account account = account(client);
            // metadataChange is ignored, so no description, played time or cover image is kept, as
            // the service would keep with the commit.
            OpenedSnapshot opened = (OpenedSnapshot) snapshot;
            synchronized (account) {
                Saved saved = account.snapshots.get(opened.name);
                if (opened.version == saved.version) {
                    saved.commit(opened.content);
                } else {
                    // opened before another commit: kept as a conflict until it is resolved
                    saved.conflicting = opened.content;
                    saved.conflictModified = System.currentTimeMillis();
                }
            }
            final Status status = new Status(GamesStatusCodes.STATUS_OK);
            return new PendingResult<CommitSnapshotResult>(() -> status);
        }
    };

    /** A copy of a saved game, opened at one version of it. */
    private static final class OpenedSnapshot implements Snapshot, SnapshotContents, SnapshotMetadata {
        final String name;
        int version;
        long modified;
        byte[] content;

        OpenedSnapshot(String name, Saved saved) {
            this.name = name;
            this.version = saved.version;
            this.modified = saved.modified;
            this.content = saved.data;
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return this;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public byte[] readFully() {
            return content.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            this.content = content.clone();
            return true;
        }

        @Override
        public String y2() {
            return name;
        }

        @Override
        public long F1() {
            return modified;
        }
    }

    private static final class KeptAchievement implements Achievement {
        private final String id;
        private final int totalSteps;
        private final int currentSteps;
        private final boolean unlocked;

        KeptAchievement(String id, int totalSteps, int currentSteps, boolean unlocked) {
            this.id = id;
            this.totalSteps = totalSteps;
            this.currentSteps = currentSteps;
            this.unlocked = unlocked;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getState() {
            // Never STATE_HIDDEN: every defined achievement shows as revealed until unlocked,
            // while the service keeps an achievement set as hidden in STATE_HIDDEN until it is
            // revealed.
            return unlocked ? STATE_UNLOCKED : STATE_REVEALED;
        }

        @Override
        public int getType() {
            return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
        }

        @Override
        public int getCurrentSteps() {
            return currentSteps;
        }

        @Override
        public int getTotalSteps() {
            return totalSteps;
        }
    }
}

package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play games' saved games (the service can't be had here): saved games are
 * kept in memory by name while the process lives. Opening needs a signed-in client; a commit
 * stores the contents. There is one device, so saves never conflict.
 */
public final class Snapshots {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    private final Map<String, Snapshot> saved = new LinkedHashMap<>();

    public static final class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;

        OpenSnapshotResult(int statusCode, Snapshot snapshot) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return null;
        }

        public String getConflictId() {
            return null;
        }
    }

    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
        if (!client.isConnected()) {
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null));
        }
        final Snapshot snapshot = saved.get(name);
        if (snapshot == null && !createIfNotFound) {
            return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null));
        }
        final byte[] bytes = snapshot == null ? new byte[0] : snapshot.getSnapshotContents().bytes;
        final SnapshotMetadata metadata = snapshot == null ? new SnapshotMetadata(name, "", System.currentTimeMillis()) : snapshot.getMetadata();
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, new Snapshot(metadata, bytes)));
    }

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, SnapshotMetadata metadata) {
        return open(client, metadata.getUniqueName(), false);
    }

    /**
     * The client is ignored and nothing is returned, while in Play games a commit needs a
     * connected client and gives a pending result.
     */
    public synchronized void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        final String name = snapshot.getMetadata().getUniqueName();
        final SnapshotMetadata metadata = new SnapshotMetadata(name, change.description, System.currentTimeMillis());
        saved.put(name, new Snapshot(metadata, snapshot.getSnapshotContents().bytes));
    }

    /**
     * Returns the given snapshot as resolved and ignores the conflict id, while Play games sends
     * the resolution to the server.
     */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot));
    }

    /**
     * Drops the add, delete and count settings that Play games' view uses.
     */
    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title);
    }
}

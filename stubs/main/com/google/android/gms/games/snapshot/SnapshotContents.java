package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Stand-in for Google Play games' SnapshotContents (the service can't be had here): the bytes
 * of an open saved game.
 */
public final class SnapshotContents {
    byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }
}

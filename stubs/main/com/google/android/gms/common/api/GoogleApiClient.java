package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient (the service can't be had here): the handle
 * that the games calls take; it is connected while the user is signed in.
 */
public final class GoogleApiClient {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}

package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (the service can't be had here): a status code, 0
 * for success.
 */
public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

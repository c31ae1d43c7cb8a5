package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult (the service can't be had here): the result
 * is there at once, so await() only hands it over.
 */
public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}

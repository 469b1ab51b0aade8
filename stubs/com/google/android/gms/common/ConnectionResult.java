package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services run in a host app on the
 * phone, which is not here): the result code of a connection attempt.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}

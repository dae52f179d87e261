/*
 * Stand-in for Google Play services sign-in (a sign-in service that needs Google's servers and app),
 * written for this project: only the members the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return 0;
    }
}

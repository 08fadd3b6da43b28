// Stand-in for Play services' ConnectionResult: the availability code the app compares with SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

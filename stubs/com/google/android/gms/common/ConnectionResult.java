// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult,
// c.a.a.b.d.b_2 in the decompiled app), written from its callers: MainActivity only names the type
// in onConnectionFailed. It holds the two availability codes that GoogleApiAvailability reports.
package com.google.android.gms.common;

public class ConnectionResult {
    /** Play services are present. */
    public static final int SUCCESS = 0;
    /** Play services are not installed on the device (user-resolvable). */
    public static final int SERVICE_MISSING = 1;
}

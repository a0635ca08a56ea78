// Stand-in for Google Play services' LocationSettingsStatusCodes
// (com.google.android.gms.location.LocationSettingsStatusCodes), written from its callers in
// MainActivity, which switch on RESOLUTION_REQUIRED.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    /** Location settings are off but the user can turn them on. */
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}

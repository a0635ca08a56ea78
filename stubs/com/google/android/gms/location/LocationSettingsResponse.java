// Stand-in for Google Play services' LocationSettingsResponse
// (com.google.android.gms.location.LocationSettingsResponse), written from its callers in MainActivity:
// the result of a settings check that passed. It carries nothing.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}

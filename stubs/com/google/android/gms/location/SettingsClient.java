// Stand-in for Google Play services' SettingsClient (com.google.android.gms.location.SettingsClient),
// written from its callers in MainActivity (LocationServices.getSettingsClient(activity)
// .checkLocationSettings(request)). The check passes when the device's LocationManager has the GPS
// or the network provider enabled.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Checks the location settings: a LocationSettingsResponse when GPS or network location is on,
     * else a ResolvableApiException (RESOLUTION_REQUIRED) that opens the system location settings.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ResolvableApiException(
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                "Location settings are off",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}

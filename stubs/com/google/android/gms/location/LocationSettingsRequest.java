// Stand-in for Google Play services' LocationSettingsRequest
// (com.google.android.gms.location.LocationSettingsRequest), written from its callers in MainActivity.
// It only keeps what its builder is given.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationSettingsRequest {
    private final List<LocationRequest> locationRequests;
    private final boolean flagA;
    private final boolean flagB;

    private LocationSettingsRequest(List<LocationRequest> locationRequests, boolean flagA, boolean flagB) {
        this.locationRequests = Collections.unmodifiableList(locationRequests);
        this.flagA = flagA;
        this.flagB = flagB;
    }

    public static class Builder {
        private final List<LocationRequest> locationRequests = new ArrayList<>();
        private boolean flagA;
        private boolean flagB;

        public Builder addLocationRequest(LocationRequest request) {
            locationRequests.add(request);
            return this;
        }

        /** A flag the caller sets; kept on the request. */
        public Builder a(boolean value) {
            flagA = value;
            return this;
        }

        /** A flag the caller sets; kept on the request. */
        public Builder b(boolean value) {
            flagB = value;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(locationRequests), flagA, flagB);
        }
    }
}

// Stand-in for Google Play services' LocationSettingsRequest
// (com.google.android.gms.location.LocationSettingsRequest), written from its callers in MainActivity.
// It only keeps what its builder is given.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationSettingsRequest {
    private final List<LocationRequest> locationRequests;
    private final boolean alwaysShow;
    private final boolean needBle;

    private LocationSettingsRequest(List<LocationRequest> locationRequests, boolean alwaysShow, boolean needBle) {
        this.locationRequests = Collections.unmodifiableList(locationRequests);
        this.alwaysShow = alwaysShow;
        this.needBle = needBle;
    }

    public static class Builder {
        private final List<LocationRequest> locationRequests = new ArrayList<>();
        private boolean alwaysShow;
        private boolean needBle;

        public Builder addLocationRequest(LocationRequest request) {
            locationRequests.add(request);
            return this;
        }

        /** Kept on the request. */
        public Builder setAlwaysShow(boolean value) {
            alwaysShow = value;
            return this;
        }

        /** Kept on the request. */
        public Builder setNeedBle(boolean value) {
            needBle = value;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(locationRequests), alwaysShow, needBle);
        }
    }
}

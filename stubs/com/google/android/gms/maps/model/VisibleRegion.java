// Stand-in for the Google Maps SDK's VisibleRegion: the part of the map the camera shows, as its
// bounds.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /** The bounds of the visible part of the map. */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds bounds) {
        this.latLngBounds = bounds;
    }
}

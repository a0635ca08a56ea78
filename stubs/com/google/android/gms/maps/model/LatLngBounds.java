// Stand-in for the Google Maps SDK's LatLngBounds: a box between a south-west corner (b) and a
// north-east corner (c); it crosses the 180th meridian when c's longitude is below b's.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    /** South-west corner. */
    public final LatLng b;
    /** North-east corner. */
    public final LatLng c;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.b = southwest;
        this.c = northeast;
    }

    /** Contains: whether the point lies inside the box, edges included. */
    public boolean a(LatLng point) {
        if (point.latitude < b.latitude || point.latitude > c.latitude) {
            return false;
        }
        if (b.longitude <= c.longitude) {
            return point.longitude >= b.longitude && point.longitude <= c.longitude;
        }
        return point.longitude >= b.longitude || point.longitude <= c.longitude;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + b + ", northeast=" + c + "}";
    }

    /** Collects points and builds the smallest box (not crossing the 180th meridian) holding them all. */
    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        /** Include. */
        public Builder a(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /** Build; at least one point must have been included. */
        public LatLngBounds a() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}

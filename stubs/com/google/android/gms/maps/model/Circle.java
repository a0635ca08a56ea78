// Stand-in for the Google Maps SDK's Circle: keeps its centre, radius, stroke and fill, and whether
// it was removed from the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final LatLng center;
    private double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final List<PatternItem> strokePattern;
    private final int fillColor;
    private boolean removed;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.strokePattern = options.strokePattern;
        this.fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}

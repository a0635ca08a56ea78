// Stand-in for the Google Maps SDK's CircleOptions: centre, radius in metres, stroke and fill of a
// new circle.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Unlike the SDK's CircleOptions, this stub has no getters, z-index or visibility options; Circle
 * reads these package-private fields directly.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;
    List<PatternItem> strokePattern;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokePattern(List<PatternItem> pattern) {
        this.strokePattern = pattern;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }
}

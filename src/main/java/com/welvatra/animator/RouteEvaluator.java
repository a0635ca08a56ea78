package com.welvatra.animator;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

/**
 * Evaluator of 2 points of the route. Finds a point on the line between them which is used
 * in the animation to simulate the route.
 */
public class RouteEvaluator implements TypeEvaluator<LatLng> {


    /**
     * Implemented to evaluate points on the track
     * for animating the trace on Google Maps.
     *
     * @param fraction fraction of the way from start to end LatLng.
     * @param startValue LatLng of the route start position.
     * @param endValue LatLng of the route stop position.
     */
    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        // Interpolation is linear in raw degree values, not along a great circle. Fraction 0.25
        // between 10 and 20 gives 12.5.
        double lat = (endValue.latitude - startValue.latitude) * fraction + startValue.latitude;
        double lng = (endValue.longitude - startValue.longitude) * fraction + startValue.longitude;
        return new LatLng(lat, lng);
    }
}
